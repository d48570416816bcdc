/*
 * Singleton attachment table for class activities. It adds no methods of its own and configures
 * AttachTable with its table name and owner-id column.
 */
package com.dravivan.basePro.service.database.school;

import com.dravivan.basePro.service.database.AttachTable;

/**
 * Attachments of class activities, linked by activity id.
 */
public class ActiveAttachTable extends AttachTable {

    static final String TABLE_NAME = "TB_ActiveAttachTable";
    static final String OWNER_ID = "ATTACH_ACTIVE_ID";

    private static ActiveAttachTable instance;

    private ActiveAttachTable() {
        super(TABLE_NAME, OWNER_ID, "TEXT", "ATTACH_");
    }

    /**
     * Synchronized, so two threads calling it first cannot build two instances.
     */
    public static synchronized ActiveAttachTable getInstance() {
        if (null == instance) {
            instance = new ActiveAttachTable();
        }
        return instance;
    }
}
