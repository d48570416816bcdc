/*
 * Stores invites received from other users and answers the counts and lists the notice screens
 * use. insertInvite is the only method that adds rows. It removes an older invite of the same user
 * first, so each user has at most one row, which the status updates then change by user id.
 * updateInviteReadStatus sets the read flag on all rows at once, and queryInviteCount counts the
 * rows still at 0. Lists are read with select *, ordered by insertion time with the newest first,
 * and the index constants follow createTable's column order.
 */
package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Friend invites received from other users, newest first. STATUS is 0 while an invite is not
 * answered and 1 once the two are friends; READ_STATUS is 1 once the invites were shown.
 */
public class FriendInviteTable implements TableProtocol {
    static final String TABLE_NAME = "FriendInviteTable";

    /**
     * Column 0 of every row, so the user id is read at index 1.
     */
    private static final String AUTO_KEY = "AUTO_KEY";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String STATUS = "STATUS";
    private static final String READ_STATUS = "READ_STATUS";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * Indexes follow the column order in createTable.
     */
    private static final int USER_ID_INDEX = 1;
    private static final int USER_NAME_INDEX = 2;
    private static final int STATUS_INDEX = 3;
    private static final int READ_STATUS_INDEX = 4;
    private static final int TIMESTAMP_INDEX = 5;

    /**
     * Created once, on the first getInstance call.
     */
    private static FriendInviteTable instance;

    private FriendInviteTable() {
    }

    public static synchronized FriendInviteTable getInstance() {
        if (instance == null) {
            instance = new FriendInviteTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // TIMESTAMP is an INTEGER holding the insertion time in milliseconds, read back with
        // getLong.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "%s INTEGER NOT NULL, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0)",
                TABLE_NAME, AUTO_KEY, USER_ID, USER_NAME, STATUS, READ_STATUS, TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores a new unanswered, unread invite from userId. An earlier invite of the same user is
     * replaced, so each user appears once.
     */
    public void insertInvite(int userId, String userName) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        try {
            // Dropping the old row in the same transaction as the insert means a failure leaves
            // the earlier invite in place rather than none.
            database.delete(TABLE_NAME, USER_ID + " = ?", new String[] {String.valueOf(userId)});
            ContentValues values = new ContentValues();
            values.put(USER_ID, userId);
            values.put(USER_NAME, userName);
            values.put(STATUS, FriendInvite.STATUS_PENDING);
            values.put(READ_STATUS, 0);
            // Local clock time in milliseconds, the sort key of queryAll; a repeated invite gets
            // the new time and moves to the top.
            values.put(TIMESTAMP, System.currentTimeMillis());
            database.insert(TABLE_NAME, null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Whether userId has an invite that is not answered yet.
     */
    public boolean existNotProcRecord(int userId) {
        boolean ret = false;
        String sql = String.format(Locale.getDefault(),
                "select count(*) from %s where %s = ? and %s = ?",
                TABLE_NAME, USER_ID, STATUS);
        // Counts rather than fetching rows; any count above 0 gives true, and an empty table gives
        // false.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,
                new String[] {String.valueOf(userId), String.valueOf(FriendInvite.STATUS_PENDING)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        return ret;
    }

    public void updateInviteStatus(int userId, int status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        // Changes every row of userId, which insertInvite keeps to one.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, USER_ID + " = ?",
                new String[] {String.valueOf(userId)});
    }

    /**
     * Marks the invites of the given users (decimal ids) as accepted: they are friends now.
     */
    public void updateInviteStatus(List<String> userIds) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(STATUS, FriendInvite.STATUS_ACCEPTED);
            // Ids go into the where clause as given, so each must be the decimal id. An unknown id
            // updates no row, and an empty list commits an empty transaction.
            for (String userId : userIds) {
                database.update(TABLE_NAME, values, USER_ID + " = ?", new String[] {userId});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets the read flag of every invite.
     */
    public void updateInviteReadStatus(int readStatus) {
        ContentValues values = new ContentValues();
        values.put(READ_STATUS, readStatus);
        // No where clause: every invite gets the flag, so passing 1 brings queryInviteCount to 0.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, null, null);
    }

    /**
     * The number of invites not shown yet.
     */
    public int queryInviteCount() {
        int count = 0;
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?",
                TABLE_NAME, READ_STATUS);
        // The text "0" is compared with an INTEGER column; SQLite applies the column's numeric
        // affinity, so it matches a stored 0.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[] {"0"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Appends every invite, newest first.
     */
    public void queryInvites(List<FriendInvite> invites) {
        Cursor cursor = queryAll();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                invites.add(readInvite(cursor));
            }
            cursor.close();
        }
    }

    /**
     * Same as queryInvites, into a list of notices.
     */
    public void queryInvitesNotify(List<INotifyEntry> notifies) {
        Cursor cursor = queryAll();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each FriendInvite from readInvite is added as a notice entry, so invites can sit
                // in a list of notices.
                notifies.add(readInvite(cursor));
            }
            cursor.close();
        }
    }

    private Cursor queryAll() {
        // Newest first by TIMESTAMP, the millisecond time set by insertInvite.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc",
                TABLE_NAME, TIMESTAMP);
        return DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
    }

    private FriendInvite readInvite(Cursor cursor) {
        // Reads by fixed index, so it needs a cursor from select * on this table.
        FriendInvite invite = new FriendInvite();
        invite.setUserId(cursor.getInt(USER_ID_INDEX));
        invite.setUserName(cursor.getString(USER_NAME_INDEX));
        invite.setStatus(cursor.getInt(STATUS_INDEX));
        invite.setReadStatus(cursor.getInt(READ_STATUS_INDEX));
        invite.setTimestamp(cursor.getLong(TIMESTAMP_INDEX));
        return invite;
    }
}
