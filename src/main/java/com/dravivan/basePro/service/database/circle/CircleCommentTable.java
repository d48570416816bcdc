/*
 * Stores circle post comments in the database that DatabaseManager.getDatabase returns, one row
 * per comment id. insertComment writes a comment whole and replaces any row with the same id;
 * updateAddtion and updateDeleteFlag then change one column of an existing row. Reads go through
 * convertComment, which maps a "select *" row to a ShareComment by column name. queryComments
 * pages through one post's comments by their index, ten at a time, appending to the caller's list.
 */
package com.dravivan.basePro.service.database.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Comments on circle posts, one row per comment id. A deleted comment keeps its row with the
 * delete flag set, so the running index of the post's comments has no holes.
 */
public class CircleCommentTable implements TableProtocol {
    static final String TABLE_NAME = "CircleCommentTable";

    private static final String COMMENT_ID = "COMMENT_ID";
    private static final String SHARE_ID = "SHARE_ID";
    /**
     * The position of a comment within its post, which queryComments pages by; this class stores
     * the value it is given and assigns none.
     */
    private static final String COMMENT_INDEX = "COMMENT_INDEX";
    private static final String USER_ID = "USER_ID";
    private static final String TO_USER = "TO_USER";
    private static final String CONTENT = "CONTENT";
    private static final String ADDTION = "ADDTION";
    private static final String HAVE_MORE = "HAVE_MORE";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String FLAG_DELETE = "FLAG_DELETE";

    /**
     * Comments read per page.
     */
    private static final int PAGE_COUNT = 10;

    private static CircleCommentTable instance;

    private CircleCommentTable() {
    }

    public static synchronized CircleCommentTable getInstance() {
        if (null == instance) {
            instance = new CircleCommentTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // COMMENT_ID is the primary key. HAVE_MORE and FLAG_DELETE default to 0 when an insert
        // leaves them out; the other columns stay null.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER, %s INTEGER DEFAULT 0)",
                TABLE_NAME, COMMENT_ID, SHARE_ID, COMMENT_INDEX, USER_ID, TO_USER, CONTENT, ADDTION, HAVE_MORE, TIMESTAMP, FLAG_DELETE);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so an upgrade only adds
        // the table where it is missing and changes no columns.
        createTable(db);
    }

    public boolean exist(String commentId) {
        // Selecting the constant 1 only tests for a row: moveToFirst is true when at least one row
        // matches. String.valueOf turns a null id into the text "null" rather than a null bind
        // argument.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                String.format(Locale.getDefault(), "select 1 from %s where %s = ?", TABLE_NAME, COMMENT_ID),
                new String[]{String.valueOf(commentId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * A comment id already stored is replaced.
     */
    public void insertComment(ShareComment comment) {
        ContentValues values = new ContentValues();
        values.put(COMMENT_ID, comment.getCommentId());
        values.put(SHARE_ID, comment.getShareId());
        values.put(COMMENT_INDEX, comment.getIndex());
        values.put(USER_ID, comment.getUserId());
        values.put(TO_USER, comment.getToUser());
        values.put(CONTENT, comment.getContent());
        values.put(ADDTION, comment.getAddtion());
        values.put(HAVE_MORE, comment.getHaveMore());
        values.put(TIMESTAMP, comment.getTimeStamp());
        values.put(FLAG_DELETE, comment.getFlagDelete());
        // CONFLICT_REPLACE deletes the stored row and inserts this one, so every column comes from
        // comment; an ADDTION or delete flag stored earlier is overwritten by whatever comment
        // holds now.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when the comment is not stored.
     */
    public ShareComment queryComment(String commentId) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, COMMENT_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(commentId)});
        try {
            return cursor.moveToFirst() ? convertComment(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds one page of the post's comments to comments: with up false those after startIndex,
     * oldest first; with up true those before it, newest first. Deleted comments are included.
     */
    public void queryComments(List<IIndexBean> comments, String shareId, int startIndex, boolean up) {
        // Locale.US keeps the %d page size in ASCII digits. Example: startIndex 0 with up false
        // reads indexes 1 to 10 in ascending order; startIndex 25 with up true reads 24 down to
        // 15, fewer if some of those indexes are not stored.
        String sql = String.format(Locale.US, "select * from %s where %s = ? and %s %s ? order by %s %s limit %d",
                TABLE_NAME, SHARE_ID, COMMENT_INDEX, up ? "<" : ">", COMMENT_INDEX, up ? "desc" : "asc", PAGE_COUNT);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,
                new String[]{String.valueOf(shareId), String.valueOf(startIndex)});
        try {
            // Rows are appended after whatever comments already holds; the list is not cleared.
            while (cursor.moveToNext()) {
                comments.add(convertComment(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the rest of a long comment.
     */
    public void updateAddtion(String commentId, String addtion) {
        ContentValues values = new ContentValues();
        values.put(ADDTION, addtion);
        // Only ADDTION changes; a comment id that is not stored changes no row and inserts
        // nothing.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, COMMENT_ID + " = ?",
                new String[]{String.valueOf(commentId)});
    }

    /**
     * Marks the comment deleted.
     */
    public void updateDeleteFlag(String commentId) {
        ContentValues values = new ContentValues();
        // Only the flag changes, so the row and its index stay in place for queryComments to
        // return.
        values.put(FLAG_DELETE, ShareCircleEntity.DeleteStatus.STATUS_DELETED);
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, COMMENT_ID + " = ?",
                new String[]{String.valueOf(commentId)});
    }

    private ShareComment convertComment(Cursor cursor) {
        ShareComment comment = new ShareComment();
        // Columns are looked up by name, so the mapping does not depend on the column order in
        // createTable.
        comment.setCommentId(cursor.getString(cursor.getColumnIndex(COMMENT_ID)));
        comment.setShareId(cursor.getString(cursor.getColumnIndex(SHARE_ID)));
        comment.setIndex(cursor.getInt(cursor.getColumnIndex(COMMENT_INDEX)));
        comment.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
        comment.setToUser(cursor.getInt(cursor.getColumnIndex(TO_USER)));
        comment.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        comment.setAddtion(cursor.getString(cursor.getColumnIndex(ADDTION)));
        comment.setHaveMore(cursor.getInt(cursor.getColumnIndex(HAVE_MORE)));
        comment.setTimeStamp(cursor.getLong(cursor.getColumnIndex(TIMESTAMP)));
        comment.setFlagDelete(cursor.getInt(cursor.getColumnIndex(FLAG_DELETE)));
        return comment;
    }
}
