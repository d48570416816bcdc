package com.dravivan.basePro.service.entity.orgnaize;

/**
 * A member of an organisation as the organisation shows it: the name and title given there and
 * the head of the member's introduction (the rest is fetched on demand when haveMoreSub).
 */
public class OrganizeMemberEntry {

    private int userId;
    private String name;
    private String title;
    private String subject_head;
    private boolean haveMoreSub;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject_head() {
        return subject_head;
    }

    public void setSubject_head(String subject_head) {
        this.subject_head = subject_head;
    }

    public boolean isHaveMoreSub() {
        return haveMoreSub;
    }

    public void setHaveMoreSub(boolean haveMoreSub) {
        this.haveMoreSub = haveMoreSub;
    }
}
