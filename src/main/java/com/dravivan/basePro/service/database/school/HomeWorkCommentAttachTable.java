/*
 * Keeps at most one file attachment per homework comment, keyed by comment id.
 * HomeworkCommentTable writes it with insertAttach while it stores fetched comments, and reads it
 * back with queryAttach for each listed comment. Both methods work on the DatabaseManager
 * database.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * The attachment of a homework comment, at most one per comment id.
 */
public class HomeWorkCommentAttachTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeWorkCommentAttachTable";
    static final String COMMENT_ID = "COMMENT_ID";
    static final String FILE_ID = "ATTACH_FILE_ID";
    static final String FILE_TYPE = "ATTACH_FILE_TYPE";
    static final String FILE_DURATION = "ATTACH_FILE_DURATION";
    static final String FILE_NAME = "ATTACH_FILE_NAME";

    private static HomeWorkCommentAttachTable instance;

    private HomeWorkCommentAttachTable() {

    }

    public static synchronized HomeWorkCommentAttachTable getInstance() {
        if (null == instance) {
            instance = new HomeWorkCommentAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // COMMENT_ID is the primary key, and that is what limits each comment to a single
        // attachment row.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)",
                TABLE_NAME, COMMENT_ID, FILE_ID, FILE_TYPE, FILE_DURATION, FILE_NAME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the comment's attachment, or removes the stored one when attach is null.
     */
    void insertAttach(String commentId, FileParam attach) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // A null attach clears the stored one, so a comment fetched again without an attachment no
        // longer returns the old file.
        if (null == attach) {
            String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, COMMENT_ID);
            db.execSQL(sql, new Object[]{String.valueOf(commentId)});
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COMMENT_ID, commentId);
        values.put(FILE_ID, attach.getFileId());
        values.put(FILE_TYPE, attach.getFileType());
        values.put(FILE_DURATION, attach.getDuration());
        values.put(FILE_NAME, attach.getFileName());
        // CONFLICT_REPLACE overwrites an earlier attachment of the same comment instead of failing
        // on the key.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The comment's attachment, or null when it has none.
     */
    FileParam queryAttach(String commentId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s, %s from %s where %s = ?",
                FILE_ID, FILE_TYPE, FILE_DURATION, FILE_NAME, TABLE_NAME, COMMENT_ID);
        // Cursor columns follow the select list: 0 is the file id, 1 the type, 2 the duration and
        // 3 the name.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(commentId)});
        FileParam attach = null;
        if (cursor != null) {
            try {
                // Only the first row is read, and the primary key makes it the only one. With no
                // row the result stays null.
                if (cursor.moveToFirst()) {
                    attach = new FileParam();
                    attach.setFileId(cursor.getString(0));
                    attach.setFileType(cursor.getInt(1));
                    attach.setDuration(cursor.getInt(2));
                    attach.setFileName(cursor.getString(3));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally on every path, including the exception path.
                cursor.close();
            }
        }
        return attach;
    }
}
