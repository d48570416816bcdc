/*
 * A plain holder with a getter and setter per field: fileId names the transfer, and progress stays
 * 0 until it is set.
 */
package com.dravivan.basePro.module.fhttp;

/**
 * Progress of one file transfer, handed to notifiers.
 */
public class FileProgress {
    private String fileId;
    private int progress;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
