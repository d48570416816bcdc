package com.dravivan.basePro.service.entity.sharefile;

import java.io.Serializable;

/**
 * A file in a shared folder (ShareFileDir) of an organisation. fileKey is what the server gives for
 * uploading or downloading it from the file server.
 */
public class ShareFile implements Serializable {

    private static final long serialVersionUID = -2330781523624312270L;

    private String id;
    private String name;
    private String orgId;
    private String dirId;
    private int fileType;
    private String fileKey;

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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
}
