/*
 * Holds two kinds of row in one table: unread marks with only a homework id and READ_STATUS 0, and
 * fetched comments with a comment id and READ_STATUS 1. Writes of fetched comments also write each
 * attachment to HomeWorkCommentAttachTable, and reads attach it back. The unread count comes only
 * from the marks.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Comments on homework. A comment push only names the homework, so it is stored as an unread row
 * without a comment id; fetching the homework's comments stores them as read and drops those
 * unread marks.
 */
public class HomeworkCommentTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeworkCommentTable";
    static final String HOMEWORK_ID = "HOMEWORK_ID";
    static final String COMMENT_ID = "COMMENT_ID";
    /**
     * The *_INDEX constants are positions in select * results and must match the column order in
     * createTable: HOMEWORK_ID is 0, COMMENT_ID 1, PUB_USER_ID 2, COMMENT_TIMESTAMP 3 and
     * COMMENT_CONTENT 4.
     */
    static final int COMMENT_ID_INDEX = 1;
    static final String PUB_USER_ID = "PUB_USER_ID";
    static final int PUB_USER_ID_INDEX = 2;
    static final String COMMENT_TIMESTAMP = "COMMENT_TIMESTAMP";
    static final int COMMENT_TIMESTAMP_INDEX = 3;
    static final String COMMENT_CONTENT = "COMMENT_CONTENT";
    static final int COMMENT_CONTENT_INDEX = 4;
    static final String READ_STATUS = "READ_STATUS";

    private static HomeworkCommentTable instance;

    private HomeworkCommentTable() {

    }

    public static synchronized HomeworkCommentTable getInstance() {
        if (null == instance) {
            instance = new HomeworkCommentTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The timestamp column is INTEGER so that ordering by it is numeric.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER default 0)",
                TABLE_NAME, HOMEWORK_ID, COMMENT_ID, PUB_USER_ID, COMMENT_TIMESTAMP, COMMENT_CONTENT, READ_STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Marks one new, unread comment on the homework.
     */
    public void insertHomeworkComment(String homeworkId) {
        ContentValues values = new ContentValues();
        // COMMENT_ID is left NULL, which is what the later queries use to tell a mark from a
        // fetched comment. Each call adds another row, so three pushes count as three unread.
        values.put(HOMEWORK_ID, homeworkId);
        values.put(READ_STATUS, 0);
        DatabaseManager.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Stores fetched comments of the homework as read, each replacing the row with its comment id,
     * with its attachment, and drops the homework's unread marks.
     */
    public void insertHomeworkComments(List<HomeworkComment> comments, String homeworkId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The delete matches on comment id alone, across all homework, so a comment stored under
        // another homework id is moved to this one.
        String delete = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, COMMENT_ID);
        db.beginTransaction();
        try {
            for (HomeworkComment comment : comments) {
                db.execSQL(delete, new Object[]{String.valueOf(comment.getCommentId())});
                ContentValues values = new ContentValues();
                values.put(HOMEWORK_ID, homeworkId);
                values.put(COMMENT_ID, comment.getCommentId());
                values.put(PUB_USER_ID, comment.getPubUserId());
                values.put(COMMENT_TIMESTAMP, comment.getTimestamp());
                values.put(COMMENT_CONTENT, comment.getCommentContent());
                // Fetched comments are stored as read, so they never add to the unread count.
                values.put(READ_STATUS, 1);
                db.insert(TABLE_NAME, null, values);
                // This runs inside the loop before setTransactionSuccessful. If it throws, the
                // rows this batch wrote through db are rolled back by endTransaction.
                HomeWorkCommentAttachTable.getInstance().insertAttach(comment.getCommentId(), comment.getAttach());
            }
            String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s is null",
                    TABLE_NAME, HOMEWORK_ID, COMMENT_ID);
            // This runs after the inserts and drops only this homework's rows with a NULL comment
            // id. A fetched comment whose id is null is stored with NULL and removed here too. An
            // empty list drops just the marks.
            db.execSQL(sql, new Object[]{String.valueOf(homeworkId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the homework's stored comments, newest first, each with its attachment.
     */
    public void queryHomeWorkComments(List<HomeworkComment> comments, String homeworkId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // "is not null" skips the unread marks. COMMENT_TIMESTAMP has INTEGER affinity, so numeric
        // timestamps sort by value, newest first.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? and %s is not null order by %s desc",
                TABLE_NAME, HOMEWORK_ID, COMMENT_ID, COMMENT_TIMESTAMP);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(homeworkId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    HomeworkComment comment = new HomeworkComment();
                    comment.setHomeworkId(homeworkId);
                    comment.setCommentId(cursor.getString(COMMENT_ID_INDEX));
                    comment.setPubUserId(cursor.getInt(PUB_USER_ID_INDEX));
                    comment.setTimestamp(cursor.getString(COMMENT_TIMESTAMP_INDEX));
                    comment.setCommentContent(cursor.getString(COMMENT_CONTENT_INDEX));
                    // One attachment query runs per comment while this cursor is still open. A
                    // null result means the comment has no attachment.
                    comment.setAttach(HomeWorkCommentAttachTable.getInstance().queryAttach(comment.getCommentId()));
                    comments.add(comment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Number of unread comments on the homework.
     */
    public int queryUnReadCountByDay(String homeworkId) {
        // Counts rows with READ_STATUS 0, which only insertHomeworkComment creates. For example,
        // three pushes give 3, and a later insertHomeworkComments for that homework brings the
        // count back to 0.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and %s = 0",
                TABLE_NAME, HOMEWORK_ID, READ_STATUS);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(homeworkId)});
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return count;
    }
}
