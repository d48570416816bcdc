/*
 * Binds AttachTable's shared attachment storage to the milepost table, with a text owner column;
 * callers reach it through one lazily created instance.
 */
package com.dravivan.basePro.service.database.school;

import com.dravivan.basePro.service.database.AttachTable;

/**
 * Attachments of mileposts, linked by milepost id.
 */
public class MileAttachTable extends AttachTable {

    static final String TABLE_NAME = "TB_MileAttachTable";
    static final String OWNER_ID = "ATTACH_MILE_ID";

    private static MileAttachTable instance;

    private MileAttachTable() {
        // The ATTACH_ prefix names the file columns ATTACH_FILE_ID, ATTACH_FILE_TYPE,
        // ATTACH_FILE_DURATION and ATTACH_FILE_NAME.
        super(TABLE_NAME, OWNER_ID, "TEXT", "ATTACH_");
    }

    /**
     * Synchronized so threads asking at the same time share one instance.
     */
    public static synchronized MileAttachTable getInstance() {
        if (null == instance) {
            instance = new MileAttachTable();
        }
        return instance;
    }
}
