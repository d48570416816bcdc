/*
 * Keeps messages left for the department in a table keyed by message id, and serves the message
 * list and the count of unanswered ones. Both insert methods replace on conflict, so a message
 * fetched again overwrites its stored row, reply and status included. updateMessageStatus then
 * records a reply on one row. queryMessages reads with select * and maps columns by index
 * constants that follow createTable's column order.
 */
package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.LeaveMessage;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Messages left for this user's department, one row per message id. STATUS is 0 until the
 * message is replied to, then 1 with the reply stored.
 */
public class LeaveMessageTable implements TableProtocol {
    static final String TABLE_NAME = "LeaveMessageTable";

    private static final String MESSAGE_ID = "MESSAGE_ID";
    private static final String SENDER_NAME = "SENDER_NAME";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";
    private static final String REPLY_CONTENT = "REPLY_CONTENT";
    private static final String STATUS = "STATUS";

    /**
     * Indexes follow the column order in createTable.
     */
    private static final int MESSAGE_ID_INDEX = 0;
    private static final int SENDER_NAME_INDEX = 1;
    private static final int TIMESTAMP_INDEX = 2;
    private static final int MESSAGE_CONTENT_INDEX = 3;
    private static final int REPLY_CONTENT_INDEX = 4;
    private static final int STATUS_INDEX = 5;

    /**
     * Created once, on the first getInstance call.
     */
    private static LeaveMessageTable instance;

    private LeaveMessageTable() {
    }

    public static synchronized LeaveMessageTable getInstance() {
        if (instance == null) {
            instance = new LeaveMessageTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // TIMESTAMP is TEXT, so it is stored and sorted as a string rather than as a number.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT PRIMARY KEY NOT NULL, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0)",
                TABLE_NAME, MESSAGE_ID, SENDER_NAME, TIMESTAMP, MESSAGE_CONTENT, REPLY_CONTENT,
                STATUS);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the message; one with the same id is replaced.
     */
    public void insertMessage(LeaveMessage message) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Replace on a known id deletes the stored row and inserts this one, so every column,
        // status and reply included, comes from the given message.
        database.insertWithOnConflict(TABLE_NAME, null, toValues(message),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores all messages in one transaction.
     */
    public void insertMessage(List<LeaveMessage> messages) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // One transaction around the loop commits all inserts together instead of one by one.
        database.beginTransaction();
        try {
            for (LeaveMessage message : messages) {
                database.insertWithOnConflict(TABLE_NAME, null, toValues(message),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void updateMessageStatus(int status, String replyContent, String messageId) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        values.put(REPLY_CONTENT, replyContent);
        // Only the status and reply columns change; sender, time and content stay, and an unknown
        // id updates no row.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, MESSAGE_ID + " = ?",
                new String[] {String.valueOf(messageId)});
    }

    /**
     * The number of messages not replied to.
     */
    public int queryUnHandledMessageCount() {
        int count = 0;
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?",
                TABLE_NAME, STATUS);
        // Counts only rows whose status equals LeaveMessage.STATUS_UNHANDLED, passed as text and
        // matched against the INTEGER column through its numeric affinity.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,
                new String[] {String.valueOf(LeaveMessage.STATUS_UNHANDLED)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Appends every message, newest first, for the leave message list.
     */
    public void queryMessages(List<LeaveMessage> messages) {
        // Descending order over the text TIMESTAMP compares strings character by character, so "9"
        // sorts above "10"; values of equal length and format come out newest first.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc",
                TABLE_NAME, TIMESTAMP);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LeaveMessage message = new LeaveMessage();
                message.setMessageId(cursor.getString(MESSAGE_ID_INDEX));
                message.setSenderName(cursor.getString(SENDER_NAME_INDEX));
                message.setTimestamp(cursor.getString(TIMESTAMP_INDEX));
                message.setMessageContent(cursor.getString(MESSAGE_CONTENT_INDEX));
                message.setReplyContent(cursor.getString(REPLY_CONTENT_INDEX));
                message.setStatus(cursor.getInt(STATUS_INDEX));
                messages.add(message);
            }
            cursor.close();
        }
    }

    private ContentValues toValues(LeaveMessage message) {
        // Maps every column, including status and reply, so inserts overwrite them with what the
        // message object holds.
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, message.getMessageId());
        values.put(SENDER_NAME, message.getSenderName());
        values.put(TIMESTAMP, message.getTimestamp());
        values.put(MESSAGE_CONTENT, message.getMessageContent());
        values.put(REPLY_CONTENT, message.getReplyContent());
        values.put(STATUS, message.getStatus());
        return values;
    }
}
