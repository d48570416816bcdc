package com.dravivan.basePro.service.entity.orgnaize;

import com.lanmenix.util.HavePinEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * An organisation (subscription account) as the user knows it. actor holds the user's relation
 * as bits: 1 subscribed, 2 vip, 4 member; 0 means not known yet.
 */
public class OrganizeEntry implements HavePinEntry {

    private String id;
    private String name;
    private String subject;
    private String logoId;
    private int actor;
    private int type;
    private long createTime;
    private int creater;
    /**
     * Empty for an organisation that is not authenticated.
     */
    private String auth;
    private String pinyin;
    /**
     * Order set by the user (higher first); 0 for never moved.
     */
    private int sortIndex;
    /**
     * Unread contents, counted for the list; not stored.
     */
    private int unReadCount;
    /**
     * Members that came with the detail. Never null.
     */
    private List<OrganizeMemberEntry> userEntrys = new ArrayList<OrganizeMemberEntry>();

    /**
     * Whether actor has every bit of right, e.g. haveRight(5, 4) is true.
     */
    public static boolean haveRight(int actor, int right) {
        return (actor & right) == right;
    }

    /**
     * Members may publish contents.
     */
    public boolean canPub() {
        return haveRight(actor, 4);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getActor() {
        return actor;
    }

    public void setActor(int actor) {
        this.actor = actor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCreater() {
        return creater;
    }

    public void setCreater(int creater) {
        this.creater = creater;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public List<OrganizeMemberEntry> getUserEntrys() {
        return userEntrys;
    }

    public void setUserEntrys(List<OrganizeMemberEntry> userEntrys) {
        this.userEntrys = userEntrys;
    }

    @Override
    public String toString() {
        return "OrganizeEntry [id=" + id + ", name=" + name + ", actor=" + actor + ", type=" + type + ", creater=" + creater + "]";
    }
}
