/*
 * Extends a file description with who posted the file and when, for files attached to a class
 * activity participation.
 */
package com.dravivan.basePro.service.entity;

import com.dravivan.basePro.module.file.FileParam;

/**
 * A file attached to a class activity participation, with who posted it and when.
 */
public class ParticipateFileParam extends FileParam {

    /**
     * The fixed serialVersionUID keeps Java serialization of this subclass from depending on a
     * computed value.
     */
    private static final long serialVersionUID = 2920573140431856325L;

    private long pubTime;
    private String pubUser;
    private int pubUserId;

    public ParticipateFileParam() {
    }

    /**
     * Copies the file's fields from param.
     */
    public ParticipateFileParam(FileParam param) {
        // Only the file's own fields are copied, one setter each; pubTime, pubUser and pubUserId
        // keep their defaults of 0, null and 0 until they are set.
        setFileId(param.getFileId());
        setFileKey(param.getFileKey());
        setLocalName(param.getLocalName());
        setFileName(param.getFileName());
        setDuration(param.getDuration());
        setFileType(param.getFileType());
        setUsage(param.getUsage());
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public String getPubUser() {
        return pubUser;
    }

    public void setPubUser(String pubUser) {
        this.pubUser = pubUser;
    }

    public int getPubUserId() {
        return pubUserId;
    }

    public void setPubUserId(int pubUserId) {
        this.pubUserId = pubUserId;
    }
}
