/*
 * Keeps a local SQLite table of users keyed by an integer id, reached through one shared instance
 * whose row-reading and row-writing methods all synchronize on it. Every statement runs on the
 * database handed out by DatabaseManager rather than on the argument given to createTable or
 * updateTable. The only inserts, in syncId and partSync, write just the id. The update methods
 * fill in the other columns and change nothing for an id that has no row. Reads use select * and
 * pick columns by position, so the index constants must follow the column order declared in
 * createTable.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class UserTable implements TableProtocol{
    static final String TABLE_NAME = "UserTable";
    public static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String HAS_HEAD = "HAS_HEAD";
    private static final String SEX = "SEX";
    private static final String BIRTHDAY = "BIRTHDAY";
    private static final String CELL_PHONE = "CELL_PHONE";
    private static final String PINYIN = "PINYIN";
    private static final String USER_SIGNATURE = "SIGNATURE";
    private static final String DISPLAY_ID = "DISPLAY_ID";

    /**
     * Positions of the columns as createTable declares them, used when reading select * rows; for
     * example CELL_PHONE is the fourth declared column, index 3, even though SEX is listed before
     * it among the name constants above.
     */
    private static final int USER_ID_INDEX = 0;
    private static final int USER_NAME_INDEX = 1;
    private static final int HAS_HEAD_INDEX = 2;
    private static final int CELL_PHONE_INDEX = 3;
    private static final int SEX_INDEX = 4;
    private static final int BIRTHDAY_INDEX = 5;
    private static final int USER_SIGNATURE_INDEX = 6;
    private static final int DISPLAY_ID_INDEX = 7;
    private static final int PINYIN_INDEX = 8;

    /**
     * Created lazily by getInstance, whose static synchronization keeps two threads from each
     * building one.
     */
    private static UserTable instance;

    private UserTable(){

    }

    public static synchronized UserTable getInstance(){
        if (instance == null){
            instance = new UserTable();
        }

        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // This column order fixes the index constants. USER_ID as INTEGER PRIMARY KEY makes a
        // second insert of the same id fail. HAS_HEAD and SEX default to 0, so an id-only row
        // reads back 0 for both.
        String sql = String.format(Locale.getDefault(),
                        "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY NOT NULL, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT , " +
                        "%s TEXT)",
                UserTable.TABLE_NAME,
                USER_ID,
                USER_NAME,
                HAS_HEAD,
                CELL_PHONE,
                SEX,
                BIRTHDAY,
                USER_SIGNATURE,
                DISPLAY_ID,
                PINYIN);
        // The db argument is ignored; the table is created on the manager's database.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Because of IF NOT EXISTS, an existing table is left as it is and only a missing one is
        // created.
        createTable(db);
    }

    public synchronized void deleteUser(int userId){
        // Locale.US keeps %d in ASCII digits; some default locales would format the id with other
        // digits and the SQL would not match.
        String sql =String.format(Locale.US,
                "delete from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    /**
     * Removes every row but keeps the table itself.
     */
    private synchronized void dropUser(){
        String sql =String.format(Locale.getDefault(),
                "delete from %s",
                TABLE_NAME);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    /**
     * Inserts an id-only row for each id not yet present, optionally after clearing the table; ids
     * must parse as int.
     */
    public synchronized void syncId(List<String> userIds,boolean isDropAllUser){

        // The clear runs before and outside the transaction, so it stays committed even if a later
        // insert rolls back.
        if (isDropAllUser){
            dropUser();
        }

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();

        try {
        for (int i = 0; i < userIds.size(); i++) {
            // existInUser locks the same instance, which Java allows because the lock is
            // reentrant. Inside this transaction it sees rows inserted by earlier iterations, so
            // ["5","5"] inserts id 5 once. A non-numeric id throws NumberFormatException, and the
            // finally block then ends the transaction without success, undoing all of these
            // inserts.
            if (!existInUser(Integer.valueOf(userIds.get(i)))) {
                String sql = String.format(Locale.US,
                        "insert into %s (%s) values (%d)",
                        TABLE_NAME, USER_ID, Integer.parseInt(userIds.get(i)));
                LogUtil.printInfo(getClass().getName(), sql);
                database.execSQL(sql);
            }
        }

        // Only reached when every insert succeeded; otherwise endTransaction rolls the batch back.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * In one transaction, deletes the ids held in userNames and then inserts the ids in userIds.
     * Because deletes come first, an id in both lists ends as a fresh id-only row with its old
     * columns lost.
     */
    public synchronized void partSync(List<String> userIds,List<String> userNames){

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();

        try {
        for (int i = 0; i < userNames.size(); i++){
            String sql = String.format(Locale.US,
                    "delete from %s where %s = %d",
                    TABLE_NAME,USER_ID, Integer.parseInt(userNames.get(i)));
            LogUtil.printInfo(getClass().getName(), sql);
            database.execSQL(sql);
        }

        for (int j = 0; j < userIds.size();j++){
            String sql = String.format(Locale.US,
                    "insert into %s (%s) values (%d)",
                    TABLE_NAME,USER_ID, Integer.parseInt(userIds.get(j)));
            LogUtil.printInfo(getClass().getName(), sql);

            // An id that already has a row fails the primary key; the error is printed and the
            // loop continues, so existing rows keep their data and the other inserts still commit.
            try{
                database.execSQL(sql);
            }catch (SQLException e){
                e.printStackTrace();
            }
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Applies the base-info update for each entity in one transaction. Entities whose id has no
     * row change nothing, and an exception rolls back the whole batch.
     */
    public synchronized void syncBaseInfo(List<UserEntity> userItems){
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        try {

        String sql = String.format(Locale.getDefault(),
                "update %s set %s = ?, %s = ?, %s = ?, %s = ? where %s = ?",
                TABLE_NAME,
                USER_NAME,
                HAS_HEAD,
                CELL_PHONE,
                PINYIN,
                USER_ID);

        for (int i = 0; i < userItems.size(); i++) {
            UserEntity userItem = userItems.get(i);
            // Values must follow the placeholder order name, head flag, phone, pinyin, id. Numbers
            // are bound as strings and SQLite's INTEGER column affinity stores them as integers,
            // so head flag 1 becomes "1" and is stored as 1.
            database.execSQL(sql, new String[]{
                    userItem.getUserName(),
                    String.valueOf(userItem.getHeadFlag()),
                    userItem.getCellPhone(),
                    userItem.getPinyin(),
                    String.valueOf(userItem.getUserId())
            });
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same update as syncBaseInfo for a single user, run on its own without a transaction.
     */
    public synchronized void updateBaseInfo(UserEntity userItem){
        String sql = String.format(Locale.getDefault(),
                                   "update %s set %s = ?, %s = ?, %s = ?, %s = ? where %s = ?",
                                    TABLE_NAME,
                                    USER_NAME,
                                    HAS_HEAD,
                                    CELL_PHONE,
                                    PINYIN,
                                    USER_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new String[]{
                userItem.getUserName(),
                String.valueOf(userItem.getHeadFlag()),
                userItem.getCellPhone(),
                userItem.getPinyin(),
                String.valueOf(userItem.getUserId())
        });
    }

    /**
     * Changes only USER_NAME; a user id with no row is left without one.
     */
    public synchronized void updateNickname(int userId,String name){
        String sql = String.format(Locale.getDefault(),
                                    "update %s set %s = ? where %s = ?",
                                    TABLE_NAME,
                                    USER_NAME,
                                    USER_ID);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new String[]{name,
        String.valueOf(userId)});
    }

    /**
     * Writes only the detail columns, leaving name, head flag, phone and pinyin untouched. The
     * argument array follows the placeholder order SEX, BIRTHDAY, DISPLAY_ID, SIGNATURE, then id.
     */
    public synchronized void updateDetailInfo(UserEntity userEntity){
        String sql = String.format(Locale.getDefault(),
                                   "update %s set %s = ?, %s = ?, %s = ? , %s = ? where %s = ?",
                                   TABLE_NAME,
                                   SEX,
                                   BIRTHDAY,
                                   DISPLAY_ID,
                                   USER_SIGNATURE,
                                   USER_ID);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql, new String[]{String.valueOf(userEntity.getSexFlag()),
                userEntity.getBirthday(),
        userEntity.getDisplayId(),
        userEntity.getSignature(),
        String.valueOf(userEntity.getUserId())});
    }

    /**
     * Appends to the caller's list without clearing it, sorted by PINYIN ascending; SQLite puts
     * rows with a null pinyin first. Only id, name, head flag, phone and pinyin are set on each
     * entity. On an exception the trace is printed and the entities already added stay in the
     * list.
     */
    public synchronized void queryUsers(List<UserEntity> userEntities){
        String sql = String.format(Locale.getDefault(),
                "select * from %s order by %s asc",
                TABLE_NAME,
                PINYIN);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        try{
            if (cursor == null){
                return;
            }

            if (!cursor.moveToFirst()){
                return;
            }

            do {
                UserEntity item = new UserEntity();
                item.setUserId(cursor.getInt(USER_ID_INDEX));
                item.setUserName(cursor.getString(USER_NAME_INDEX));
                item.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                item.setCellPhone(cursor.getString(CELL_PHONE_INDEX));
                item.setPinyin(cursor.getString(PINYIN_INDEX));
                userEntities.add(item);
            }while(cursor.moveToNext());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when the id has no row or the read fails. USER_ID is the primary key, so at
     * most one row comes back and the loop runs at most once.
     */
    public synchronized UserEntity queryUserDetail(int userId){

        String sql = String.format(Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        UserEntity item = null;

        try{
            if (cursor == null){
                return item;
            }

            if (!cursor.moveToFirst()){
                return item;
            }

            do {
                item = new UserEntity();
                item.setUserId(cursor.getInt(USER_ID_INDEX));
                item.setUserName(cursor.getString(USER_NAME_INDEX));
                item.setHeadFlag(cursor.getInt(HAS_HEAD_INDEX));
                item.setCellPhone(cursor.getString(CELL_PHONE_INDEX));
                item.setPinyin(cursor.getString(PINYIN_INDEX));
                item.setSignature(cursor.getString(USER_SIGNATURE_INDEX));
                item.setBirthday(cursor.getString(BIRTHDAY_INDEX));
                item.setDisplayId(cursor.getString(DISPLAY_ID_INDEX));
                item.setSexFlag(cursor.getInt(SEX_INDEX));
            }while(cursor.moveToNext());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Returns the stored name, or null when the id has no row, the name was never set, or the read
     * fails.
     */
    public synchronized String queryUserNick(int userId){

        String sql = String.format(Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        String result = null;

        try{
            if (cursor == null){
                return result;
            }

            if (!cursor.moveToFirst()){
                return result;
            }

            result = cursor.getString(USER_NAME_INDEX);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * count(*) always yields one row, so this is true exactly when that count is above 0; it stays
     * false if the query fails.
     */
    public synchronized boolean existInUser(int userId){
        String sql = String.format(Locale.US,
                "select count(*) from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        boolean result = false;

        try{
            if (cursor == null){
                return result;
            }

            if (!cursor.moveToFirst()){
                return result;
            }

            if (cursor.getInt(0) > 0){
                result = true;
            } else {
                result = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the stored phone number, or null when the id has no row, the column is empty, or the
     * read fails.
     */
    public synchronized String queryUserPhoneNumber(int userId){

        String sql = String.format(Locale.US,
                "select * from %s where %s = %d",
                TABLE_NAME,
                USER_ID,
                userId);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        String result = null;

        try{
            if (cursor == null){
                return result;
            }

            if (!cursor.moveToFirst()){
                return result;
            }

            result = cursor.getString(CELL_PHONE_INDEX);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

}
