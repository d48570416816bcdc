/*
 * Keeps one row per database holding the logged-in user's settings and profile. updateConfig
 * creates or switches that row: it drops rows of other users, then updates or inserts the row for
 * the given id. The other update methods change every row without a where clause, so they take
 * effect only once updateConfig has stored a row. The getters read whatever row comes first and
 * return null (or "0" for the timestamp) while the table is empty. Every read uses select *, so
 * the index constants must stay in step with the column order of createTable.
 */
package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.ConfigEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * This user's own row in their database: the login settings, the friend list timestamp and the
 * own profile. There is one row; the update methods change it whatever its id.
 */
public class ConfigTable implements TableProtocol {
    static final String TABLE_NAME = "ConfigTable";

    private static final String USER_ID = "USER_ID";
    private static final String LOGIN_ID = "LOGIN_ID";
    private static final String PASSWORD = "PASSWORD";
    private static final String REMEMBER_PWD = "REMEMBER_PWD";
    private static final String AUTO_LOGIN = "AUTO_LOGIN";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String USER_NAME = "USER_NAME";
    private static final String HAS_HEAD = "HAS_HEAD";
    private static final String CELL_PHONE = "CELL_PHONE";
    private static final String BIRTHDAY = "BIRTHDAY";
    private static final String SEX = "SEX";
    private static final String SIGNATURE = "SIGNATURE";

    /**
     * Indexes follow the column order in createTable.
     */
    private static final int USER_ID_INDEX = 0;
    private static final int LOGIN_ID_INDEX = 1;
    private static final int PASSWORD_INDEX = 2;
    private static final int REMEMBER_PWD_INDEX = 3;
    private static final int AUTO_LOGIN_INDEX = 4;
    private static final int TIMESTAMP_INDEX = 5;
    private static final int USER_NAME_INDEX = 6;
    private static final int HAS_HEAD_INDEX = 7;
    private static final int CELL_PHONE_INDEX = 8;
    private static final int BIRTHDAY_INDEX = 9;
    private static final int SEX_INDEX = 10;
    private static final int SIGNATURE_INDEX = 11;

    /**
     * Friend list timestamp before the first sync.
     */
    private static final String NO_TIMESTAMP = "0";

    /**
     * Lazily created by getInstance; the synchronized accessor keeps two threads from building
     * separate instances.
     */
    private static ConfigTable instance;

    private ConfigTable() {
    }

    public static synchronized ConfigTable getInstance() {
        if (instance == null) {
            instance = new ConfigTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // TIMESTAMP defaults to NO_TIMESTAMP when a row is inserted without it; the integer flags
        // default to 0, which the getters read as false.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY NOT NULL, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT DEFAULT '%s', " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT)",
                TABLE_NAME, USER_ID, LOGIN_ID, PASSWORD, REMEMBER_PWD, AUTO_LOGIN,
                TIMESTAMP, NO_TIMESTAMP, USER_NAME, HAS_HEAD, CELL_PHONE, BIRTHDAY, SEX, SIGNATURE);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so an upgrade only adds
        // the table when it is missing and never adds or changes columns.
        createTable(db);
    }

    /**
     * Stores the login settings of userId. A row of another id is dropped first; the profile
     * columns of the same user are kept.
     */
    public void updateConfig(int userId, String loginId, String password,
            boolean rememberPwd, boolean autoLogin, String timestamp) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        try {
            // Removing rows of any other user keeps the table at one row. For userId 7 over a
            // stored row of user 5, row 5 goes, the update below changes nothing, and row 7 is
            // inserted with default profile columns.
            database.delete(TABLE_NAME, USER_ID + " <> ?", new String[] {String.valueOf(userId)});

            ContentValues values = new ContentValues();
            values.put(LOGIN_ID, loginId);
            values.put(PASSWORD, password);
            values.put(REMEMBER_PWD, rememberPwd ? 1 : 0);
            values.put(AUTO_LOGIN, autoLogin ? 1 : 0);
            values.put(TIMESTAMP, timestamp);
            // Updating in place, rather than replacing, keeps the profile columns when the same
            // user logs in again.
            int rows = database.update(TABLE_NAME, values, USER_ID + " = ?",
                    new String[] {String.valueOf(userId)});
            // No row for this user yet, so insert one, now with USER_ID set.
            if (rows == 0) {
                values.put(USER_ID, userId);
                database.insert(TABLE_NAME, null, values);
            }
            // Without this mark endTransaction rolls back, so the delete and the insert take
            // effect together or not at all.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The friend list timestamp, "0" before the first sync.
     */
    public String getTimestamp() {
        String timestamp = NO_TIMESTAMP;
        Cursor cursor = queryRow();
        if (cursor != null) {
            // A row may hold a NULL timestamp, since updateConfig writes whatever value it is
            // given; that case and the empty table both give "0".
            if (cursor.moveToFirst() && !cursor.isNull(TIMESTAMP_INDEX)) {
                timestamp = cursor.getString(TIMESTAMP_INDEX);
            }
            cursor.close();
        }
        return timestamp;
    }

    public void updateTimestamp(String timestamp) {
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP, timestamp);
        update(values);
    }

    public void updatePassword(String password) {
        ContentValues values = new ContentValues();
        values.put(PASSWORD, password);
        update(values);
    }

    /**
     * Columns not passed here, such as birthday and signature, keep their values; updateExtraInfo
     * sets those.
     */
    public void updateUserInfo(String userName, int headFlag, String cellPhone) {
        ContentValues values = new ContentValues();
        values.put(USER_NAME, userName);
        values.put(HAS_HEAD, headFlag);
        values.put(CELL_PHONE, cellPhone);
        update(values);
    }

    public void updateExtraInfo(String birthday, int sexFlag, String signature) {
        ContentValues values = new ContentValues();
        values.put(BIRTHDAY, birthday);
        values.put(SEX, sexFlag);
        values.put(SIGNATURE, signature);
        update(values);
    }

    /**
     * Changes only the signature, leaving birthday and sex as they are, unlike updateExtraInfo.
     */
    public void updateSignature(String signature) {
        ContentValues values = new ContentValues();
        values.put(SIGNATURE, signature);
        update(values);
    }

    /**
     * The login settings, or null before updateConfig ran.
     */
    public ConfigEntity getConfig() {
        ConfigEntity config = null;
        Cursor cursor = queryRow();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                config = new ConfigEntity();
                config.setUserId(cursor.getInt(USER_ID_INDEX));
                config.setLoginId(cursor.getString(LOGIN_ID_INDEX));
                config.setPassword(cursor.getString(PASSWORD_INDEX));
                // Flags are stored as 1 or 0; any other value reads as false.
                config.setRememberPwd(cursor.getInt(REMEMBER_PWD_INDEX) == 1);
                config.setAutoLogin(cursor.getInt(AUTO_LOGIN_INDEX) == 1);
            }
            cursor.close();
        }
        return config;
    }

    /**
     * This user's profile, or null before updateConfig ran.
     */
    public UserEntity getUserInfo() {
        UserEntity user = null;
        Cursor cursor = queryRow();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = new UserEntity();
                user.setUserId(cursor.getInt(USER_ID_INDEX));
                user.setUserName(cursor.getString(USER_NAME_INDEX));
                user.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                user.setCellPhone(cursor.getString(CELL_PHONE_INDEX));
                user.setBirthday(cursor.getString(BIRTHDAY_INDEX));
                user.setSexFlag(cursor.getInt(SEX_INDEX));
                user.setSignature(cursor.getString(SIGNATURE_INDEX));
            }
            cursor.close();
        }
        return user;
    }

    private Cursor queryRow() {
        // limit 1 picks the single row; the column order of select * is that of createTable, which
        // the index constants follow.
        String sql = String.format(Locale.getDefault(), "select * from %s limit 1", TABLE_NAME);
        return DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
    }

    /**
     * Applies the values to every row. Because updateConfig keeps at most one row, this is the
     * current user's row; on an empty table nothing is written.
     */
    private void update(ContentValues values) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.update(TABLE_NAME, values, null, null);
    }
}
