/*
 * Records one participation as plain fields. activeId links it to the activity, partakeId names
 * the participation itself, and user is the participant's id. Attachments collect in a list that
 * starts empty.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * One participation in a class activity: the participant's text and attachments.
 */
public class ActiveParticipate {

    private String activeId;
    private String partakeId;
    private String schoolId;
    private String classId;
    /**
     * contentName, wordContent, fileId and link are independent strings. Any of them stays null
     * when it is never set.
     */
    private String contentName;
    private String wordContent;
    private String fileId;
    private String link;
    private int user;
    private long disposeTime;
    /**
     * Created empty, so addAttach works on a new object without a setAttachs call first.
     */
    private List<FileParam> attachs = new ArrayList<FileParam>();

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getPartakeId() {
        return partakeId;
    }

    public void setPartakeId(String partakeId) {
        this.partakeId = partakeId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getWordContent() {
        return wordContent;
    }

    public void setWordContent(String wordContent) {
        this.wordContent = wordContent;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public long getDisposeTime() {
        return disposeTime;
    }

    public void setDisposeTime(long disposeTime) {
        this.disposeTime = disposeTime;
    }

    public List<FileParam> getAttachs() {
        return attachs;
    }

    /**
     * The list is kept by reference, not copied. A null here makes a later addAttach throw
     * NullPointerException.
     */
    public void setAttachs(List<FileParam> attachs) {
        this.attachs = attachs;
    }

    /**
     * Appends, in call order, to the list held at that moment.
     */
    public void addAttach(FileParam attach) {
        attachs.add(attach);
    }
}
