/*
 * Records how long each user spent on a homework, keeping only the latest value per homework and
 * user. insertTimeLog upserts one entity's row, and queryHomeWorkUseTimeLog rebuilds the entities
 * of one homework from the stored user ids and times.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Minutes each user used on a homework, one row per homework and user.
 */
public class HomeWorkTimeLogTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeWorkTimeLogTable";
    static final String HOMEWORK_ID = "HOMEWORK_ID";
    static final String USER_ID = "USER_ID";
    static final String USE_TIME = "USE_TIME";

    private static HomeWorkTimeLogTable instance;

    private HomeWorkTimeLogTable() {

    }

    public static synchronized HomeWorkTimeLogTable getInstance() {
        if (null == instance) {
            instance = new HomeWorkTimeLogTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The composite primary key on homework id and user id allows one row per pair. The same
        // user on another homework gets a separate row.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s INTEGER, %s INTEGER, PRIMARY KEY(%s, %s))",
                TABLE_NAME, HOMEWORK_ID, USER_ID, USE_TIME, HOMEWORK_ID, USER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the user's time for the homework, replacing the one stored before.
     */
    public void insertTimeLog(WorkTimeUseEntity entity) {
        ContentValues values = new ContentValues();
        values.put(HOMEWORK_ID, entity.getHomeworkId());
        values.put(USER_ID, entity.getUserId());
        values.put(USE_TIME, entity.getUseTime());
        // CONFLICT_REPLACE makes a second insert for the same pair overwrite the time. Storing 12
        // and then 20 for one user leaves 20, not 32.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every user's time for the homework, slowest first; an empty list when none is stored.
     */
    public List<WorkTimeUseEntity> queryHomeWorkUseTimeLog(String homeworkId) {
        List<WorkTimeUseEntity> results = new ArrayList<WorkTimeUseEntity>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Descending USE_TIME puts the longest time first, and because USE_TIME is INTEGER the
        // sort is numeric.
        String sql = String.format(Locale.getDefault(), "select %s, %s from %s where %s = ? order by %s desc",
                USER_ID, USE_TIME, TABLE_NAME, HOMEWORK_ID, USE_TIME);
        // String.valueOf turns a null homework id into the text "null", which matches only rows
        // stored with that text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(homeworkId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    WorkTimeUseEntity entity = new WorkTimeUseEntity();
                    // The homework id is not selected. Every entity gets the argument instead,
                    // which every returned row matched.
                    entity.setHomeworkId(homeworkId);
                    entity.setUserId(cursor.getInt(0));
                    entity.setUseTime(cursor.getInt(1));
                    results.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return results;
    }
}
