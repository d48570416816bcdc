package com.dravivan.basePro.service.entity;

/**
 * A login kept in the record database: the login name and the user id it belongs to. id is -1
 * when there is no record.
 */
public class LoginRecord {

    private int id = -1;
    private String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
