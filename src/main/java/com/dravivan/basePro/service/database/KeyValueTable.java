/*
 * Stores text values under unique text keys. The two shown methods use it for long timestamps,
 * written as decimal text and read back as numbers. updateOrgTimestamp replaces the value of an
 * existing key, and getOrgTimestamp returns 0 for a missing one.
 */
package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * Single values of this user's database stored under a key, such as the server timestamps of
 * the organisation lists ("ORG_TIME_SUB", "ORG_TIME_VIP", "ORG_TIME_MINE").
 */
public class KeyValueTable implements TableProtocol {
    static final String TABLE_NAME = "KeyValueTable";

    private static final String KEY = "KEY";
    private static final String VALUE = "VALUE";

    private static KeyValueTable instance;

    private KeyValueTable() {
    }

    public static synchronized KeyValueTable getInstance() {
        if (instance == null) {
            instance = new KeyValueTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // KEY is the primary key, so each key has at most one row.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY NOT NULL, %s TEXT)",
                TABLE_NAME, KEY, VALUE);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * The timestamp stored under key, 0 when there is none.
     */
    public long getOrgTimestamp(String key) {
        long time = 0;
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?",
                VALUE, TABLE_NAME, KEY);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[] {key});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The value is stored as TEXT; getLong turns the text "1500" written by
                // updateOrgTimestamp back into 1500.
                time = cursor.getLong(0);
            }
            cursor.close();
        }
        return time;
    }

    public void updateOrgTimestamp(String key, long time) {
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        // Written as decimal text to fit the TEXT column, for example 1500 becomes "1500".
        values.put(VALUE, String.valueOf(time));
        // Replace on a known key swaps in the new value, so a later time overwrites an earlier
        // one.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
