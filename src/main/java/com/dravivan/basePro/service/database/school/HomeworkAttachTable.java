/*
 * Attachment table for homework, configured through AttachTable. It adds a check for whether a
 * homework has any stored attachment.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.AttachTable;
import com.dravivan.basePro.service.database.DatabaseManager;

import java.util.Locale;

/**
 * Attachments of homework, linked by homework id.
 */
public class HomeworkAttachTable extends AttachTable {

    static final String TABLE_NAME = "TB_HomeworkAttachTable";
    static final String OWNER_ID = "ATTACH_HOMEWORK_ID";

    private static HomeworkAttachTable instance;

    private HomeworkAttachTable() {
        super(TABLE_NAME, OWNER_ID, "TEXT", "ATTACH_");
    }

    public static synchronized HomeworkAttachTable getInstance() {
        if (null == instance) {
            instance = new HomeworkAttachTable();
        }
        return instance;
    }

    /**
     * Returns true when at least one attachment row carries this homework id. A null id is passed
     * as the text "null".
     */
    public boolean hasAttachs(String homeworkId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // count(*) always yields exactly one row, so moveToFirst succeeds whenever the query runs
        // and the count is then compared with zero.
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", TABLE_NAME, OWNER_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(homeworkId)});
        boolean has = false;
        if (cursor != null) {
            // There is no catch here: a query error propagates, while finally still closes the
            // cursor.
            try {
                has = cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        }
        return has;
    }
}
