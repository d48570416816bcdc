/*
 * Carries one user's login settings: the user id, login name and password, and two switches for
 * remembering the password and logging in automatically.
 */
package com.dravivan.basePro.service.entity;

/**
 * This user's login settings as kept in ConfigTable.
 */
public class ConfigEntity {

    private int userId;
    private String loginId;
    private String password;
    /**
     * A new entity starts with both switches false, userId 0 and null strings, as the Java field
     * defaults give.
     */
    private boolean rememberPwd;
    private boolean autoLogin;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
