package com.dravivan.basePro.service.database.circle;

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
 * Attachments of circle posts, linked by the post's id. Several rows may share one post id.
 */
public class ShareAttachTable implements TableProtocol {
    static final String TABLE_NAME = "ShareAttachTable";

    private static final String ATTACH_ID = "ATTACH_ID";
    private static final String SHARE_ID = "SHARE_ID";
    private static final String FILE_ID = "FILE_ID";
    private static final String FILE_TYPE = "FILE_TYPE";
    private static final String FILE_DURATION = "FILE_DURATION";
    private static final String FILE_NAME = "FILE_NAME";

    private static ShareAttachTable instance;

    private ShareAttachTable() {
    }

    public static synchronized ShareAttachTable getInstance() {
        if (null == instance) {
            instance = new ShareAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)",
                TABLE_NAME, ATTACH_ID, SHARE_ID, FILE_ID, FILE_TYPE, FILE_DURATION, FILE_NAME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces the post's attachments. A null or empty list keeps the stored ones.
     */
    public synchronized void insertAttachs(String shareId, List<FileParam> attachs) {
        if (null == attachs || attachs.isEmpty()) {
            return;
        }
        delAttachs(shareId);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        for (FileParam attach : attachs) {
            values.clear();
            values.put(SHARE_ID, shareId);
            values.put(FILE_ID, attach.getFileId());
            values.put(FILE_TYPE, attach.getFileType());
            values.put(FILE_DURATION, attach.getDuration());
            values.put(FILE_NAME, attach.getFileName());
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Adds the post's attachments to attachs, in the order they were stored.
     */
    public synchronized void queryAttachs(String shareId, List<FileParam> attachs) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s, %s from %s where %s = ? order by %s",
                FILE_ID, FILE_TYPE, FILE_DURATION, FILE_NAME, TABLE_NAME, SHARE_ID, ATTACH_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            while (cursor.moveToNext()) {
                FileParam attach = new FileParam();
                attach.setFileId(cursor.getString(0));
                attach.setFileType(cursor.getInt(1));
                attach.setDuration(cursor.getInt(2));
                attach.setFileName(cursor.getString(3));
                attachs.add(attach);
            }
        } finally {
            cursor.close();
        }
    }

    public synchronized void delAttachs(String shareId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.delete(TABLE_NAME, SHARE_ID + " = ?", new String[]{String.valueOf(shareId)});
    }
}
