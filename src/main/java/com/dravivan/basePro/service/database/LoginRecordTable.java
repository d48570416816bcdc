package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.LoginRecord;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * The logins made on this device, kept in the shared "logrecord" database (not in a user's
 * database): one row per user id with the login name, so the app knows whose database to open
 * and which user logged in last. Statements go to DatabaseManager's record database.
 */
public class LoginRecordTable implements TableProtocol {
    static final String TABLE_NAME = "LoginRecordTable";

    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String LATEST = "LATEST";
    private static final String LOGIN_TIME = "LOGIN_TIME";

    /**
     * Indexes follow the column order in createTable.
     */
    private static final int USER_ID_INDEX = 0;
    private static final int USER_NAME_INDEX = 1;

    private static LoginRecordTable instance;

    private LoginRecordTable() {
    }

    public static synchronized LoginRecordTable getInstance() {
        if (instance == null) {
            instance = new LoginRecordTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY NOT NULL, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0)",
                TABLE_NAME, USER_ID, USER_NAME, LATEST, LOGIN_TIME);
        SQLiteDatabase database = DatabaseManager.getInstance().getRecordDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Records a login of userId under userName, replacing an earlier record of the same user or
     * name. With latest set, this user becomes the one queryLatestUserId returns.
     */
    public void insert(String userName, int userId, boolean latest) {
        SQLiteDatabase database = DatabaseManager.getInstance().getRecordDatabase();
        database.beginTransaction();
        try {
            if (latest) {
                ContentValues reset = new ContentValues();
                reset.put(LATEST, 0);
                database.update(TABLE_NAME, reset, null, null);
            }
            database.delete(TABLE_NAME, USER_ID + " = ? or " + USER_NAME + " = ?",
                    new String[] {String.valueOf(userId), String.valueOf(userName)});

            ContentValues values = new ContentValues();
            values.put(USER_ID, userId);
            values.put(USER_NAME, userName);
            values.put(LATEST, latest ? 1 : 0);
            values.put(LOGIN_TIME, System.currentTimeMillis());
            database.insert(TABLE_NAME, null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The user who logged in last, or a record with id -1 when there is none.
     */
    public LoginRecord queryLatestUserId() {
        LoginRecord record = new LoginRecord();
        String sql = String.format(Locale.getDefault(),
                "select * from %s where %s = ? order by %s desc limit 1",
                TABLE_NAME, LATEST, LOGIN_TIME);
        SQLiteDatabase database = DatabaseManager.getInstance().getRecordDatabase();
        Cursor cursor = database.rawQuery(sql, new String[] {"1"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                record.setId(cursor.getInt(USER_ID_INDEX));
                record.setUserName(cursor.getString(USER_NAME_INDEX));
            }
            cursor.close();
        }
        return record;
    }

    /**
     * The user id last logged in under userName, or -1.
     */
    public int queryLastUserId(String userName) {
        int userId = -1;
        String sql = String.format(Locale.getDefault(),
                "select %s from %s where %s = ? order by %s desc limit 1",
                USER_ID, TABLE_NAME, USER_NAME, LOGIN_TIME);
        SQLiteDatabase database = DatabaseManager.getInstance().getRecordDatabase();
        Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(userName)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userId = cursor.getInt(0);
            }
            cursor.close();
        }
        return userId;
    }
}
