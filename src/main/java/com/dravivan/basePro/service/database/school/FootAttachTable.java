/*
 * Singleton attachment table for footprints, configured through AttachTable with its table name
 * and owner-id column. FootTable writes and deletes through it alongside each footprint row.
 */
package com.dravivan.basePro.service.database.school;

import com.dravivan.basePro.service.database.AttachTable;

/**
 * Attachments of footprints, linked by footprint id.
 */
public class FootAttachTable extends AttachTable {

    static final String TABLE_NAME = "TB_FootAttachTable";
    static final String OWNER_ID = "ATTACH_FOOT_ID";

    private static FootAttachTable instance;

    private FootAttachTable() {
        super(TABLE_NAME, OWNER_ID, "TEXT", "ATTACH_");
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized FootAttachTable getInstance() {
        if (null == instance) {
            instance = new FootAttachTable();
        }
        return instance;
    }
}
