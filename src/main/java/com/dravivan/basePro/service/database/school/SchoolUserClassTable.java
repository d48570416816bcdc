/*
 * Stores which user ids belong to which class in one SQLite table keyed by the pair of user id and
 * class id, reached through a lazily created shared instance. createTable runs from the
 * TableProtocol hooks, and the other methods get the database from DatabaseManager, so it must be
 * open first. Rows are added one pair at a time, removed for a whole class at once, and read back
 * per class in the order they were written.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Which of the user's children are in which class: one row per child id and class id.
 */
public class SchoolUserClassTable implements TableProtocol {

    static final String TABLE_NAME = "TB_SchoolUserClassTable";
    static final String USER_ID = "USER_ID";
    static final String CLASS_ID = "CLASS_ID";

    private static SchoolUserClassTable instance;

    private SchoolUserClassTable() {

    }

    public static synchronized SchoolUserClassTable getInstance() {
        if (null == instance) {
            instance = new SchoolUserClassTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The composite primary key lets a user be in many classes and a class hold many users,
        // but stores each pair only once.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s TEXT, PRIMARY KEY(%s, %s))",
                TABLE_NAME, USER_ID, CLASS_ID, USER_ID, CLASS_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS means an upgrade only adds the table when it is missing; an existing table
        // keeps its columns.
        createTable(db);
    }

    public void insertUserInfo(Integer userId, String classId) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, userId);
        values.put(CLASS_ID, classId);
        // CONFLICT_REPLACE turns a repeated pair into a replacement of the stored row, so calling
        // this twice for the same user and class still leaves one row.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteUserInfo(String classId) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, CLASS_ID);
        DatabaseManager.getInstance().getDatabase().execSQL(sql, new Object[]{String.valueOf(classId)});
    }

    /**
     * Ids of the children in the class, in the order they were stored.
     */
    public List<Integer> queryUserInfo(String classId) {
        List<Integer> users = new ArrayList<Integer>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Sorting by rowid returns the users in the order their rows were written; a class with no
        // rows gives an empty list, never null.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? order by rowid",
                USER_ID, TABLE_NAME, CLASS_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(classId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    users.add(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }
        return users;
    }
}
