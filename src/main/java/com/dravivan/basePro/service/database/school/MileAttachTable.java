package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Attachments of mileposts, linked by milepost id.
 * Several rows may share one milepost id; the column order fixes the *_INDEX values.
 */
public class MileAttachTable implements TableProtocol {

    static final String TABLE_NAME = "TB_MileAttachTable";

    static final String ATTACH_ID = "ATTACH_ID";
    static final String OWNER_ID = "ATTACH_MILE_ID";
    static final String FILE_ID = "ATTACH_FILE_ID";
    static final int FILE_ID_INDEX = 2;
    static final String FILE_TYPE = "ATTACH_FILE_TYPE";
    static final int FILE_TYPE_INDEX = 3;
    static final String FILE_DURATION = "ATTACH_FILE_DURATION";
    static final int FILE_DURATION_INDEX = 4;
    static final String FILE_NAME = "ATTACH_FILE_NAME";
    static final int FILE_NAME_INDEX = 5;

    private static MileAttachTable instance;

    private MileAttachTable() {

    }

    public static synchronized MileAttachTable getInstance() {
        if (null == instance) {
            instance = new MileAttachTable();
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
     * Replaces every attachment stored under the milepost id with the given list. A null or
     * empty list returns at once and keeps what is stored.
     */
    public synchronized void insertAttachs(String mileId, List<FileParam> attachs) {
        if (null == attachs || attachs.isEmpty()) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        delAttach(db, mileId);
        for (FileParam attach : attachs) {
            ContentValues values = new ContentValues();
            values.put(OWNER_ID, mileId);
            values.put(FILE_ID, attach.getFileId());
            values.put(FILE_TYPE, attach.getFileType());
            values.put(FILE_DURATION, attach.getDuration());
            values.put(FILE_NAME, attach.getFileName());
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Removes every attachment stored under the milepost id.
     */
    private synchronized void delAttach(SQLiteDatabase db, String mileId) {
        db.execSQL(String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, OWNER_ID),
                new Object[]{String.valueOf(mileId)});
    }

    /**
     * Appends the milepost's attachments to the caller's list, in the order they
     * were stored.
     */
    public synchronized void queryAttachs(String mileId, List<FileParam> attachs) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? order by %s",
                TABLE_NAME, OWNER_ID, ATTACH_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(mileId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    attachs.add(readAttach(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    private FileParam readAttach(Cursor cursor) {
        FileParam attach = new FileParam();
        attach.setFileId(cursor.getString(FILE_ID_INDEX));
        attach.setFileType(cursor.getInt(FILE_TYPE_INDEX));
        attach.setDuration(cursor.getInt(FILE_DURATION_INDEX));
        attach.setFileName(cursor.getString(FILE_NAME_INDEX));
        return attach;
    }
}
