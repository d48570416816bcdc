package com.dravivan.basePro.service.database.school;

import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.AttachTable;

import java.util.List;

/**
 * Attachments of activity participations, linked by partake id.
 */
public class PartakeAttachTable extends AttachTable {

    static final String TABLE_NAME = "TB_PartakeAttachTable";
    static final String OWNER_ID = "ATTACH_PARTAKE_ID";

    private static PartakeAttachTable instance;

    private PartakeAttachTable() {
        super(TABLE_NAME, OWNER_ID, "TEXT", "ATTACH_");
    }

    public static synchronized PartakeAttachTable getInstance() {
        if (null == instance) {
            instance = new PartakeAttachTable();
        }
        return instance;
    }

    /**
     * Replaces the participation's attachments through the caller's db handle, so they join
     * the caller's transaction.
     */
    @Override
    public void insertAttachs(SQLiteDatabase db, String partakeId, List<FileParam> attachs) {
        super.insertAttachs(db, partakeId, attachs);
    }

    /**
     * Appends only the participation's first stored attachment, if it has one.
     */
    public void queryFirstAttach(String partakeId, List<FileParam> attachs) {
        queryAttachs(partakeId, attachs, " limit 1");
    }
}
