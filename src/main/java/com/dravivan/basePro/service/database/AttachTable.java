package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Shared code of the attachment tables: files linked by an owner id (a homework, a post, ...),
 * several rows per owner id, kept in the order they were stored.
 */
public abstract class AttachTable implements TableProtocol {

    private static final String ATTACH_ID = "ATTACH_ID";

    private final String tableName;
    private final String ownerColumn;
    private final String ownerType;
    private final String fileId;
    private final String fileType;
    private final String fileDuration;
    private final String fileName;

    /**
     * @param filePrefix prefix of the file column names: "ATTACH_" gives ATTACH_FILE_ID, ...
     * @param ownerType  SQL type of the owner column
     */
    protected AttachTable(String tableName, String ownerColumn, String ownerType, String filePrefix) {
        this.tableName = tableName;
        this.ownerColumn = ownerColumn;
        this.ownerType = ownerType;
        this.fileId = filePrefix + "FILE_ID";
        this.fileType = filePrefix + "FILE_TYPE";
        this.fileDuration = filePrefix + "FILE_DURATION";
        this.fileName = filePrefix + "FILE_NAME";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s %s, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)",
                tableName, ATTACH_ID, ownerColumn, ownerType, fileId, fileType, fileDuration, fileName);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces every attachment stored under the owner id with the given list. A null or
     * empty list returns at once and keeps what is stored.
     */
    public void insertAttachs(String ownerId, List<FileParam> attachs) {
        insertAttachs(DatabaseManager.getInstance().getDatabase(), ownerId, attachs);
    }

    protected void insertAttachs(SQLiteDatabase db, String ownerId, List<FileParam> attachs) {
        if (null == attachs || attachs.isEmpty()) {
            return;
        }

        delAttach(db, ownerId);
        for (FileParam attach : attachs) {
            ContentValues values = new ContentValues();
            values.put(ownerColumn, ownerId);
            values.put(fileId, attach.getFileId());
            values.put(fileType, attach.getFileType());
            values.put(fileDuration, attach.getDuration());
            values.put(fileName, attach.getFileName());
            db.insert(tableName, null, values);
        }
    }

    /**
     * Removes every attachment stored under the owner id.
     */
    public void delAttach(SQLiteDatabase db, String ownerId) {
        db.execSQL(String.format(Locale.getDefault(), "delete from %s where %s = ?", tableName, ownerColumn),
                new Object[]{String.valueOf(ownerId)});
    }

    /**
     * Appends the owner's attachments to the caller's list, in the order they were stored.
     */
    public void queryAttachs(String ownerId, List<FileParam> attachs) {
        queryAttachs(ownerId, attachs, "");
    }

    /**
     * As queryAttachs, with an SQL limit clause (" limit 1") or "" appended.
     */
    protected void queryAttachs(String ownerId, List<FileParam> attachs, String limit) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s, %s from %s where %s = ? order by %s%s",
                fileId, fileType, fileDuration, fileName, tableName, ownerColumn, ATTACH_ID, limit);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ownerId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FileParam attach = new FileParam();
                    attach.setFileId(cursor.getString(0));
                    attach.setFileType(cursor.getInt(1));
                    attach.setDuration(cursor.getInt(2));
                    attach.setFileName(cursor.getString(3));
                    attachs.add(attach);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
}
