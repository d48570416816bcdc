package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Attachments of footprints, linked by footprint id.
 * Several rows may share one footprint id.
 */
public class FootAttachTable implements TableProtocol {

    static final String TABLE_NAME = "TB_FootAttachTable";

    static final String ATTACH_ID = "ATTACH_ID";
    static final String OWNER_ID = "ATTACH_FOOT_ID";
    static final String FILE_ID = "ATTACH_FILE_ID";
    static final String FILE_TYPE = "ATTACH_FILE_TYPE";
    static final String FILE_DURATION = "ATTACH_FILE_DURATION";
    static final String FILE_NAME = "ATTACH_FILE_NAME";

    private static FootAttachTable instance;

    private FootAttachTable() {

    }

    public static synchronized FootAttachTable getInstance() {
        if (null == instance) {
            instance = new FootAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)",
                TABLE_NAME, ATTACH_ID, OWNER_ID, FILE_ID, FILE_TYPE, FILE_DURATION, FILE_NAME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces every attachment stored under the footprint id with the given list. A null or
     * empty list returns at once and keeps what is stored.
     */
    public synchronized void insertAttachs(String footId, List<FileParam> attachs) {
        if (null == attachs || attachs.isEmpty()) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        delAttach(db, footId);
        for (FileParam attach : attachs) {
            ContentValues values = new ContentValues();
            values.put(OWNER_ID, footId);
            values.put(FILE_ID, attach.getFileId());
            values.put(FILE_TYPE, attach.getFileType());
            values.put(FILE_DURATION, attach.getDuration());
            values.put(FILE_NAME, attach.getFileName());
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Removes every attachment stored under the footprint id.
     */
    synchronized void delAttach(SQLiteDatabase db, String footId) {
        db.execSQL(String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, OWNER_ID),
                new Object[]{String.valueOf(footId)});
    }
}
