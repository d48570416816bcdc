package com.dravivan.basePro.service.entity;

import com.lanmenix.util.HavePinEntry;

import java.io.Serializable;

/**
 * A user: a friend, a group or organisation member, or this user (AuthService.getSelfInfo). Two
 * entities are equal when their user ids are, so lists of members built at different times can be
 * compared.
 */
public class UserEntity implements Serializable, HavePinEntry {

    private static final long serialVersionUID = 4262180392405357127L;

    /**
     * sexFlag value of a male user; any other value is shown as female.
     */
    public static final int SEX_MALE = 1;

    private int userId;
    private String userName;
    /**
     * 1 when the user has uploaded a head photo.
     */
    private int headFlag;
    private String cellPhone;
    private String pinyin;
    private int sexFlag;
    private String birthday;
    private String signature;
    /**
     * The id shown to others; GroupService also carries a group id in it while a member query is
     * pending.
     */
    private String displayId;
    /**
     * File id of the background image of this user's circle page.
     */
    private String detailBGFileId;
    /**
     * Checked state in the member pickers; not stored.
     */
    private boolean selected;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getHeadFlag() {
        return headFlag;
    }

    public void setHeadFlag(int headFlag) {
        this.headFlag = headFlag;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getSexFlag() {
        return sexFlag;
    }

    public void setSexFlag(int sexFlag) {
        this.sexFlag = sexFlag;
    }

    public boolean isMale() {
        return sexFlag == SEX_MALE;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getdetailBGFileId() {
        return detailBGFileId;
    }

    public void setdetailBGFileId(String detailBGFileId) {
        this.detailBGFileId = detailBGFileId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserEntity)) {
            return false;
        }
        return userId == ((UserEntity) o).userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }

    @Override
    public String toString() {
        return "UserEntity [userId=" + userId + ", userName=" + userName + "]";
    }
}
