/*
 * Keeps circle post attachments in the table layout AttachTable builds, with SHARE_ID as the owner
 * column declared TEXT NOT NULL; ShareTable writes and reads a post's attachments through this
 * single instance.
 */
package com.dravivan.basePro.service.database.circle;

import com.dravivan.basePro.service.database.AttachTable;

/**
 * Attachments of circle posts, linked by the post's id.
 */
public class ShareAttachTable extends AttachTable {

    static final String TABLE_NAME = "ShareAttachTable";
    static final String OWNER_ID = "SHARE_ID";

    private static ShareAttachTable instance;

    private ShareAttachTable() {
        super(TABLE_NAME, OWNER_ID, "TEXT NOT NULL", "");
    }

    public static synchronized ShareAttachTable getInstance() {
        if (null == instance) {
            instance = new ShareAttachTable();
        }
        return instance;
    }
}
