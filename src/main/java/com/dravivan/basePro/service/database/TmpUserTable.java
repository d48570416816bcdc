package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * Holds one row per user id. USER_ID is the integer primary key.
 */
public class TmpUserTable implements TableProtocol {
    static final String TABLE_NAME_TMP_USER = "TMP_USER_TABLE";

    /**
     * The indexes follow the CREATE column order USER_ID, USER_NAME, HAS_HEAD, CELL_PHONE, SEX,
     * SIGNATURE. That is why HAS_HEAD is 2 and CELL_PHONE is 3.
     */
    private final static int USER_ID_INDEX = 0;
    private final static int USER_NAME_INDEX = 1;
    private final static int CELL_PHONE_INDEX = 3;
    private final static int HAS_HEAD_INDEX = 2;
    private final static int CELL_SEX_INDEX = 4;
    private final static int CELL_SIGNATURE_INDEX = 5;

    private final static String USER_ID = "USER_ID";
    private final static String USER_NAME = "USER_NAME";
    private final static String CELL_PHONE = "CELL_PHONE";
    private final static String CELL_SEX = "SEX";
    private final static String CELL_SIGNATURE = "SIGNATURE";
    private final static String HAS_HEAD = "HAS_HEAD";

    private static TmpUserTable instance = null;

    private TmpUserTable() {

    }

    public static synchronized TmpUserTable getInstance() {
        if (null == instance) {
            instance = new TmpUserTable();
        }

        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // USER_ID is INTEGER PRIMARY KEY, so a second insert with the same id fails with a
        // constraint error.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY NOT NULL, " +
                        "%s TEXT, %s INTEGER DEFAULT 0, %s TEXT,%s TEXT,%s TEXT)",
                TABLE_NAME_TMP_USER, USER_ID, USER_NAME, HAS_HEAD, CELL_PHONE, CELL_SEX, CELL_SIGNATURE);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(this.getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * 插入用户。如果存在先删除
     *
     * @param userId
     */
    public void insertUser(int userId) {
        // The existing row is deleted first so the insert cannot hit the primary key. As a result,
        // re-inserting a user clears the stored name, phone, sex and signature and resets HAS_HEAD
        // to 0.
        String delSql = "delete from " + TABLE_NAME_TMP_USER + " where " + USER_ID + "=" + userId;
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.execSQL(delSql);

        String sql = String.format(Locale.US, "insert into %s (%s) values (%d)",
                TABLE_NAME_TMP_USER, USER_ID, userId);
        LogUtil.printInfo(this.getClass().getName(), sql);
        database.execSQL(sql);
    }

    /**
     * Only updates an existing row. When insertUser has not run for this id, nothing changes. The
     * flags are bound as text, and the INTEGER affinity of their columns stores numeric text as
     * integers.
     */
    public void updateBaseInfo(UserEntity user) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ?, %s = ?, %s = ?,%s = ?,%s = ? where %s = ?",
                TABLE_NAME_TMP_USER, USER_NAME, HAS_HEAD, CELL_PHONE, CELL_SEX, CELL_SIGNATURE, USER_ID);
        database.execSQL(sql, new String[]{
                user.getUserName(), String.valueOf(user.getHeadFlag()),
                user.getCellPhone(), String.valueOf(user.getSexFlag()),
                user.getSignature(), String.valueOf(user.getUserId())
        });
    }

    /**
     * Returns null when the user has no row.
     */
    public UserEntity queryBaseInfo(int userId) {
        UserEntity baseUserInfo = null;
        String sql = String.format(Locale.US, "select * from %s where %s = %d",
                TABLE_NAME_TMP_USER, USER_ID, userId);

        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                baseUserInfo = new UserEntity();
                baseUserInfo.setUserId(cursor.getInt(USER_ID_INDEX));
                baseUserInfo.setUserName(cursor.getString(USER_NAME_INDEX));
                baseUserInfo.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                baseUserInfo.setCellPhone(cursor.getString(CELL_PHONE_INDEX));
                baseUserInfo.setSexFlag(cursor.getInt(CELL_SEX_INDEX));
                baseUserInfo.setSignature(cursor.getString(CELL_SIGNATURE_INDEX));
            }

            cursor.close();
        }

        return baseUserInfo;
    }

    public String queryUserNick(int userId) {
        String baseUserName = null;
        String sql = String.format(Locale.US, "select * from %s where %s = %d",
                TABLE_NAME_TMP_USER, USER_ID, userId);

        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                baseUserName = cursor.getString(USER_NAME_INDEX);
            }

            cursor.close();
        }

        return baseUserName;
    }

    /**
     * USER_ID is the primary key, so the count is 0 or 1.
     */
    public boolean existInUser(int userId) {
        boolean ret = false;
        String sql = String.format(Locale.US, "select count(*) from %s where %s = %d", TABLE_NAME_TMP_USER, USER_ID, userId);

        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                ret = (cursor.getInt(0) > 0) ? true : false;
            }

            cursor.close();
        }

        return ret;
    }

    /**
     * Returns null when the user has no row or the phone was never set.
     */
    public String queryUserPhoneNumber(int userId) {
        String phoneNumber = null;
        String sql = String.format(Locale.US, "select * from %s where %s = %d",
                TABLE_NAME_TMP_USER, USER_ID, userId);

        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                phoneNumber = cursor.getString(CELL_PHONE_INDEX);
            }

            cursor.close();
        }

        return phoneNumber;
    }
}
