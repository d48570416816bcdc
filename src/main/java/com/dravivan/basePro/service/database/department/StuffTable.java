/*
 * Stores the users of each department in SQLite, keyed by department and user, and fills in their
 * names in a second step. DepartmentTable calls replaceStuffs inside its own transaction while
 * storing a department list; this writes the ids with whatever name and pinyin the entities carry.
 * queryNotFullStuffs then lists the ids still lacking a name, and updateStuffs writes the fetched
 * names into every row of those ids. queryStuffs and queryNick read the result back.
 */
package com.dravivan.basePro.service.database.department;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Staff of the enterprise's departments: one row per department and user. The department list
 * brings only the user ids; names come later from the batch user info (updateStuffs).
 */
public class StuffTable implements TableProtocol {
    static final String TABLE_NAME = "StuffTable";

    private static final String DEPARTMENT_ID = "DEPARTMENT_ID";
    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String PINYIN = "PINYIN";

    private static StuffTable instance;

    private StuffTable() {
    }

    public static synchronized StuffTable getInstance() {
        if (null == instance) {
            instance = new StuffTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The key is the pair (DEPARTMENT_ID, USER_ID), so a user in two departments has two rows;
        // this is why updateStuffs matches on USER_ID alone and queryNotFullStuffs uses distinct.
        // USER_ID is an INTEGER column and is read with getInt.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL, %s TEXT, %s TEXT, PRIMARY KEY (%s, %s))",
                TABLE_NAME, DEPARTMENT_ID, ENTERPRISE_ID, USER_ID, USER_NAME, PINYIN, DEPARTMENT_ID, USER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces the department's staff.
     */
    void replaceStuffs(String departmentId, String enterpriseId, List<UserEntity> stuffs) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The delete matches on DEPARTMENT_ID only, so all stored staff of that department are
        // removed before the new list is written. An empty list leaves the department with no
        // staff.
        db.delete(TABLE_NAME, DEPARTMENT_ID + " = ?", new String[]{String.valueOf(departmentId)});
        ContentValues values = new ContentValues();
        for (UserEntity user : stuffs) {
            values.clear();
            values.put(DEPARTMENT_ID, departmentId);
            values.put(ENTERPRISE_ID, enterpriseId);
            values.put(USER_ID, user.getUserId());
            values.put(USER_NAME, user.getUserName());
            values.put(PINYIN, user.getPinyin());
            // Because of the composite key, a user listed twice for the same department ends up as
            // one row holding the later values.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Adds to stuffs the department's staff (id, name and pinyin), ordered by pinyin.
     */
    public void queryStuffs(String departmentId, List<UserEntity> stuffs) {
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s from %s where %s = ? order by %s",
                USER_ID, USER_NAME, PINYIN, TABLE_NAME, DEPARTMENT_ID, PINYIN);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{departmentId});
        try {
            // Rows are appended to the caller's list in pinyin order. SQLite sorts NULL pinyin,
            // such as on rows written before updateStuffs ran, ahead of all others.
            while (cursor.moveToNext()) {
                UserEntity user = new UserEntity();
                user.setUserId(cursor.getInt(0));
                user.setUserName(cursor.getString(1));
                user.setPinyin(cursor.getString(2));
                stuffs.add(user);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds to users the ids (as text) of the enterprise's staff whose name is not known yet.
     */
    public void queryNotFullStuffs(List<String> users, String enterpriseId) {
        String sql = String.format(Locale.getDefault(), "select distinct %s from %s where %s = ? and (%s is null or %s = '')",
                USER_ID, TABLE_NAME, ENTERPRISE_ID, USER_NAME, USER_NAME);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(enterpriseId)});
        try {
            while (cursor.moveToNext()) {
                // Ids are read as int and returned as decimal text, for example 1024 becomes
                // "1024".
                users.add(String.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the users' names into every department row of theirs, in one transaction.
     */
    public void updateStuffs(List<UserEntity> users) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (UserEntity user : users) {
                values.clear();
                values.put(USER_NAME, user.getUserName());
                values.put(PINYIN, user.getPinyin());
                // The update matches the user id in every department and enterprise. An id with no
                // stored row updates nothing, and no row is added.
                db.update(TABLE_NAME, values, USER_ID + " = ?", new String[]{String.valueOf(user.getUserId())});
            }
            // The commit happens only after all users are written, so a failure leaves every name
            // as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The user's name as a staff member, or null when unknown.
     */
    public String queryNick(int userId) {
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? and %s is not null and %s != '' limit 1",
                USER_NAME, TABLE_NAME, USER_ID, USER_NAME, USER_NAME);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(userId)});
        try {
            // limit 1 takes the name from any one of the user's rows. Rows with a NULL or empty
            // name are skipped, so a row not yet filled does not hide a filled one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
