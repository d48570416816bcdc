/*
 * Configures the shared AttachTable logic for attachments owned by organisation contents and
 * exposes it as a single instance. OrganizeContentTable uses its inherited insertAttachs and
 * queryAttachs, and deletes through delAttachs.
 */
package com.dravivan.basePro.service.database.org;

import com.dravivan.basePro.service.database.AttachTable;
import com.dravivan.basePro.service.database.DatabaseManager;

/**
 * Attachments of organisation contents, linked by the content id.
 */
public class OrgContentAttachTable extends AttachTable {

    static final String TABLE_NAME = "OrgContentAttachTable";
    static final String OWNER_ID = "CONTENT_ID";

    private static OrgContentAttachTable instance;

    private OrgContentAttachTable() {
        super(TABLE_NAME, OWNER_ID, "TEXT NOT NULL", "");
    }

    public static synchronized OrgContentAttachTable getInstance() {
        if (null == instance) {
            instance = new OrgContentAttachTable();
        }
        return instance;
    }

    public void delAttachs(String contentId) {
        // Passes the database from DatabaseManager to the inherited delAttach, so callers need
        // only the content id.
        delAttach(DatabaseManager.getInstance().getDatabase(), contentId);
    }
}
