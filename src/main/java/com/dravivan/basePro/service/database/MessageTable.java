package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.MessageSearchResult;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Each column has a name constant and a positional index. The indexes must follow the column order
 * of the CREATE statement, because insertMessage binds values by position and setMessageData reads
 * "select *" rows by position.
 */
public class MessageTable implements TableProtocol {
    static final String TABLE_NAME = "tb_MessageTable";

    /**
     * Index 0 is the first column declared in createTable. Reordering the columns there means
     * renumbering every index below.
     */
    private static final int MESSAGE_ID_INDEX = 0;
    private static final String MESSAGE_ID = "MESSAGE_ID";

    private static final int MESSAGE_TYPE_INDEX = 1;
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";

    private static final int CHAT_ID_INDEX = 2;
    private static final String CHAT_ID = "CHAT_ID";

    private static final int SENDER_ID_INDEX = 3;
    private static final String SENDER_ID = "SENDER_ID";

    private static final int MESSAGE_CONTENT_INDEX = 4;
    private static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";

    private static final int MESSAGE_DURATION_INDEX = 5;
    private static final String MESSAGE_DURATION = "MESSAGE_DURATION";

    private static final int MESSAGE_READED_INDEX = 6;
    private static final String MESSAGE_READED = "MESSAGE_READED";

    private static final int TIMESTAMP_INDEX = 7;
    private static final String TIMESTAMP = "TIMESTAMP";

    private static final int MESSAGE_STATUS_INDEX = 8;
    private static final String MESSAGE_STATUS = "MESSAGE_STATUS";

    private static final int MESSAGE_PHOTO_RADIO_INDEX = 9;
    private static final String MESSAGE_PHOTO_RADIO = "MESSAGE_PHOTO_RADIO";

    private static final int CHAT_TYPE_INDEX = 10;
    private static final String CHAT_TYPE = "CHAT_TYPE";

    private static final String TAG = MessageTable.class.getSimpleName();
    private static MessageTable instance = null;


    /**
     * Lazily created single instance. The method is synchronized so two threads cannot each create
     * one.
     */
    protected static synchronized MessageTable getInstance() {
        if (null == instance) {
            instance = new MessageTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // MESSAGE_ID has no primary key or unique constraint, so inserting the same id twice
        // stores two rows. MESSAGE_STATUS defaults to 0 through the %d argument.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.US, "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT ,  " +
                        "%s INTEGER," +
                        "%s TEXT NOT NULL, " +
                        "%s INTEGER, " +
                        "%s TEXT NOT NULL, " +
                        "%s INTEGER," +
                        "%s INTEGER , " +
                        "%s TEXT NOT NULL, " +
                        "%s INTEGER DEFAULT %d, " +
                        "%s text," +
                        "%s INTEGER DEFAULT 0)",
                TABLE_NAME, MESSAGE_ID, MESSAGE_TYPE,
                CHAT_ID, SENDER_ID, MESSAGE_CONTENT,
                MESSAGE_DURATION, MESSAGE_READED, TIMESTAMP,
                MESSAGE_STATUS,0, MESSAGE_PHOTO_RADIO,CHAT_TYPE);
        //@formatter:on

        LogUtil.d(TAG, sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so this neither adds nor
        // changes columns.
        createTable(db);
    }

    public String insertMessage(IMessageInterface message) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.getDefault(), "insert into %s " +
                        "values (?, ?,?, ?, ?, ?, ?, ?, ?, ?,?)",
                TABLE_NAME);
        // The insert has no column list, so these 11 values must stay in the table's column order,
        // one per placeholder.
        Object obj[] = {message.getMessageId(), message.getMsgtype(), message.getChatId(), message.getSenderId(), message.getMsgContent(),
                message.getDuration(), message.getReadStatus(), message.getTimestamp(), message.getStatus(),
                message.getPhotoRadio(),message.getChatType()};
        //@formatter:on

        LogUtil.d(TAG, sql);
        database.execSQL(sql, obj);
        // Returns the id the caller supplied, not the SQLite rowid.
        return message.getMessageId();
    }

    /**
     * Inserts all messages in one transaction. Values are put by column name, so their order here
     * does not matter. An empty list commits an empty transaction. A row that fails makes insert
     * return -1, and the loop goes on with the next one.
     */
    public void insertMessages(List<IMessageInterface> msgs) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // One ContentValues is reused and cleared each pass, so no field carries over from the
        // previous message.
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {
        for (int i = 0; i < msgs.size(); i++) {
            values.clear();
            IMessageInterface message = msgs.get(i);
            values.put(MESSAGE_ID, message.getMessageId());
            values.put(CHAT_ID, message.getChatId());
            values.put(SENDER_ID, message.getSenderId());
            values.put(MESSAGE_TYPE, message.getMsgtype());
            values.put(MESSAGE_CONTENT, message.getMsgContent());
            values.put(MESSAGE_DURATION, message.getDuration());
            values.put(MESSAGE_READED, message.getReadStatus());
            values.put(TIMESTAMP, message.getTimestamp());
            values.put(MESSAGE_STATUS, message.getStatus());
            values.put(MESSAGE_PHOTO_RADIO, message.getPhotoRadio());
            values.put(CHAT_TYPE, message.getChatType());
            database.insert(MessageTable.TABLE_NAME, null, values);
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void delMessageById(String messageId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? ",
                TABLE_NAME, MESSAGE_ID);
        //@formatter:on

        LogUtil.d(TAG, sql);
        // String.valueOf on a null id gives the text "null", so only rows holding that text would
        // match.
        database.execSQL(sql, new Object[]{String.valueOf(messageId)});
    }



    public void delMessage() {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.getDefault(), "delete from %s",
                TABLE_NAME);
        //@formatter:on

        LogUtil.d(TAG, sql);
        database.execSQL(sql);
    }

    public void setMessageReadByChatId(String chatId,int type) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Marks every message of the chat as read (1), but only within the given chat type.
        String sql = String.format(Locale.US, "update %s set %s = %d where %s = ? and %s=%d",
                TABLE_NAME, MESSAGE_READED, 1,
                CHAT_ID, CHAT_TYPE,type);
        LogUtil.d(TAG, sql);
        database.execSQL(sql, new Object[]{String.valueOf(chatId)});
    }



    public void setMessageStatusbyMsgId(String msgId, int status) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "update %s set %s = %d where %s = ?",
                TABLE_NAME, MESSAGE_STATUS, status,
                MESSAGE_ID);
        LogUtil.d(TAG, sql);
        database.execSQL(sql, new Object[]{String.valueOf(msgId)});
    }

    /**
     * Loads one page of up to 10 messages, newest first, skipping startIndex rows. For example,
     * startIndex 10 returns the 11th to 20th newest. Each row is inserted at position 0, so the
     * page ends up oldest-first, ahead of anything already in the list. Loading older pages one
     * after another keeps the whole list in chronological order. TIMESTAMP has TEXT affinity, so
     * the ordering compares the stored text.
     */
    public void queryMessageByChatId(String groupId, List<IMessageInterface> messages, int startIndex,int chatType) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.US, "select * from %s where %s = ? and %s=%d order by %s desc limit %d, %d",
                TABLE_NAME, CHAT_ID, CHAT_TYPE,chatType, TIMESTAMP, startIndex, 10);
        //@formatter:on

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(groupId)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    ImMessage messsage = new ImMessage();
                    setMessageData(messsage, cursor);
                    messages.add(0, messsage);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Same paging as above, limited to rows whose content contains condition. SQLite LIKE is
     * case-insensitive for ASCII, and any % or _ inside condition also acts as a wildcard.
     */
    public void queryMessageByChatId(String groupId, List<IMessageInterface> messages, int startIndex, String condition, int messageType,int chatType) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.US, "select * from %s where %s = ? and %s =%d " +
                        "and %s like ? order by %s desc limit %d, %d",
                TABLE_NAME, CHAT_ID, CHAT_TYPE,chatType, MESSAGE_CONTENT, TIMESTAMP, startIndex, 10);
        String[] cdt = {String.valueOf(groupId), "%"+condition+"%"};

        // A messageType other than -1 widens the match instead of narrowing it. Rows of that type
        // are returned even when their content does not contain condition.
        if(-1 != messageType) {
            sql = String.format(Locale.US, "select * from %s where %s = ? and %s =%d  and (%s = ? or %s like ?) order by %s desc limit %d, %d",
                    TABLE_NAME, CHAT_ID, CHAT_TYPE,chatType, MESSAGE_TYPE, MESSAGE_CONTENT, TIMESTAMP, startIndex, 10);
            cdt = new String[]{String.valueOf(groupId), String.valueOf(messageType),"%"+condition+"%"};
        }
        //@formatter:on

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, cdt);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    ImMessage messsage = new ImMessage();
                    setMessageData(messsage, cursor);
                    messages.add(0, messsage);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Counts matching messages per chat across all chat types and returns at most 20 chats. Column
     * 0 is the count and column 1 the chat id. Results are appended to rt.
     */
    public void queryMessageByCondition(String cdt, List<MessageSearchResult> rt, int messageType) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.US, "select count(*),%s from %s where %s like ?" +
                        " group by %s order by %s desc limit 0, %d",
                CHAT_ID, TABLE_NAME, MESSAGE_CONTENT, CHAT_ID, TIMESTAMP, 20);
        String[] condition = {"%"+cdt+"%"};

        // As in the paged search, a messageType other than -1 also counts every row of that type,
        // whatever its content.
        if(-1 != messageType) {
            sql = String.format(Locale.US, "select count(*),%s from %s where (%s = ? or %s like ?)" +
                    " group by %s order by %s desc limit 0, %d", CHAT_ID, TABLE_NAME, MESSAGE_TYPE,
                    MESSAGE_CONTENT, CHAT_ID, TIMESTAMP, 20);
            condition = new String[]{String.valueOf(messageType), "%" + cdt + "%"};
        }
        //@formatter:on

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, condition);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    MessageSearchResult messsage = new MessageSearchResult();
                    messsage.chatId = cursor.getString(1);
                    messsage.resultCount = cursor.getInt(0);
                    rt.add(messsage);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Collects the MESSAGE_CONTENT of rows with message type 2 or 1001, newest first, appended in
     * that order. There is no paging, so every match is read.
     */
    public void queryPicturesByChatId(String groupId, List<String> files,int chatTyp) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        //@formatter:off
        String sql = String.format(Locale.US, "select %s from %s where %s = ? and %s = %d and " +
                "(%s=%d or %s=%d ) order by %s desc", MESSAGE_CONTENT, TABLE_NAME, CHAT_ID, CHAT_TYPE,chatTyp,
                MESSAGE_TYPE, 2, MESSAGE_TYPE, 1001, TIMESTAMP);
        //@formatter:on

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(groupId)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    files.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Returns the newest message stored under chatId with the given chatType, or null when there is none.
     */
    public IMessageInterface queryMessageByChatId(String chatId,int chatType) {
        ImMessage msg = null;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? and %s = ? order by %s desc",
                TABLE_NAME, CHAT_ID, CHAT_TYPE, TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(chatId), String.valueOf(chatType)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                msg = new ImMessage();
                setMessageData(msg, cursor);
            }
            cursor.close();
        }

        return msg;
    }

    /**
     * The order is descending with limit 1, so this reads the TIMESTAMP of the newest row in the
     * chat. With no rows it returns the current time from DateUtil.
     */
    public long queryMinTimestmp(String groupId,int type) {
        String sql = String.format(Locale.US, "select * from %s where %s = ? and %s = %d order by %s desc Limit 1 ",
                TABLE_NAME, CHAT_ID, CHAT_TYPE,type, TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        LogUtil.d(TAG, sql);
        long time = DateUtil.currentTime();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(groupId)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(TIMESTAMP_INDEX);
            }
            cursor.close();
        }

        return time;
    }

    /**
     * Counts rows whose read flag is exactly 0. Rows where MESSAGE_READED is NULL are not counted,
     * since that column has no default.
     */
    public int queryUnreadMessageCountByChatId(String chatId,int type) {
        int count = 0;
        String sql = String.format(Locale.US, "select count(*) from %s where %s = ? and %s = %d and %s = %d",
                TABLE_NAME, CHAT_ID, CHAT_TYPE,type, MESSAGE_READED, 0);

        LogUtil.d(TAG, sql);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(chatId)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Unread total over every chat and chat type.
     */
    public int queryUnreadmessageCount() {
        int count = 0;
        String sql = String.format(Locale.US, "select count(*) from %s where %s = %d",
                TABLE_NAME, MESSAGE_READED, 0);

        LogUtil.d(TAG, sql);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Treats MESSAGE_CONTENT as the file id and requires an exact match. When several rows match,
     * only the first one returned is used.
     */
    public IMessageInterface queryMessageByFileId(String groupId,String fileId) {
        ImMessage msg = null;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? and %s =? ",
                TABLE_NAME, CHAT_ID, MESSAGE_CONTENT);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(groupId), String.valueOf(fileId)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                msg = new ImMessage();
                setMessageData(msg, cursor);
            }
            cursor.close();
        }

        return msg;
    }

    /**
     * Same exact match on MESSAGE_CONTENT but in any chat. The first matching row wins.
     */
    public IMessageInterface queryMessageByFileId(String fileId) {
        ImMessage msg = null;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s =? ",
                TABLE_NAME, MESSAGE_CONTENT);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(fileId)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                msg = new ImMessage();
                setMessageData(msg, cursor);
            }
            cursor.close();
        }

        return msg;
    }

    public IMessageInterface queryMessageByMsgId(String msgId) {
        ImMessage msg = null;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s =? ",
                TABLE_NAME, MESSAGE_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        LogUtil.d(TAG, sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(msgId)});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                msg = new ImMessage();
                setMessageData(msg, cursor);
            }
            cursor.close();
        }

        return msg;
    }

    /**
     * Reads by column position, so callers must select all columns in table order ("select *").
     */
    private void setMessageData(ImMessage msg, Cursor cursor) {
        msg.setMessageId(cursor.getString(MESSAGE_ID_INDEX));
        msg.setSenderId(cursor.getInt(SENDER_ID_INDEX));
        msg.setChatId(cursor.getString(CHAT_ID_INDEX));
        msg.setChatType(cursor.getInt(CHAT_TYPE_INDEX));
        msg.setMsgType(cursor.getInt(MESSAGE_TYPE_INDEX));
        msg.setMsgContent(cursor.getString(MESSAGE_CONTENT_INDEX));
        msg.setReadStatus(cursor.getInt(MESSAGE_READED_INDEX));
        msg.setTimestamp(cursor.getLong(TIMESTAMP_INDEX));
        msg.setStatus(cursor.getInt(MESSAGE_STATUS_INDEX));
        msg.setPhotoRadio(cursor.getString(MESSAGE_PHOTO_RADIO_INDEX));
        msg.setDuration(cursor.getInt(MESSAGE_DURATION_INDEX));
    }


    /**
     * Replaces the content with the new file id and sets the status to 13 in the same statement.
     * Both change together or not at all.
     */
    public void updateFileId(String msgId, String newFileId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "update %s set %s = ? ,%s = %d where %s = ?",
                TABLE_NAME, MESSAGE_CONTENT,
                MESSAGE_STATUS, 13,
                MESSAGE_ID);
        LogUtil.d(TAG, "====>>>updateFileId :" + sql);
        database.execSQL(sql, new Object[]{String.valueOf(newFileId), String.valueOf(msgId)});
    }

    /**
     * Deletes only the chat's rows of the given chat type. Rows with the same chat id but another
     * type remain.
     */
    public void delMessageByChatId(String chatId,int type) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.US, "delete from %s where %s = ? and %s = %d",
                TABLE_NAME, CHAT_ID, CHAT_TYPE,type);

        LogUtil.d(TAG, sql);
        database.execSQL(sql, new Object[]{String.valueOf(chatId)});
    }
}
