/*
 * Stores diary entries in an SQLite table with an auto-assigned id, the entry text and a timestamp
 * kept as text, reached through one shared instance. Writes go straight to the DatabaseManager
 * database with no transactions or locking. The timestamp, not the id, identifies an entry for
 * delete and update. queryList and queryCountByDay read entries back, newest first or as a count
 * within a time range, and both compare timestamps as text.
 */
package com.dravivan.basePro.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.DiaryEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class WorkDiaryTable implements TableProtocol {
    private static final String TAG = WorkDiaryTable.class.getSimpleName();

    static final String TABLE_NAME = "TB_WORK_DIARY";
    private static final String _ID = "_ID";
    /**
     * Column positions in createTable order, used when reading select * rows.
     */
    private static final int _ID_INDEX = 0;
    private static final String DIARY_CONTENT = "DIARY_CONTENT";
    private static final int DIARY_CONTENT_INDEX = 1;
    private static final String DIARY_TIMESTAMP = "DIARY_TIMESTAMP";
    private static final int DIARY_TIMESTAMP_INDEX = 2;

    private static WorkDiaryTable instance;

    private WorkDiaryTable() {}

    public static synchronized WorkDiaryTable getInstance() {
        if (instance == null) {
            instance = new WorkDiaryTable();
        }

        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Both content and timestamp are NOT NULL, so inserting an entry with either value null
        // fails.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "%s TEXT NOT NULL, " +
                        "%s TEXT NOT NULL)",
                WorkDiaryTable.TABLE_NAME,
                _ID,
                DIARY_CONTENT,
                DIARY_TIMESTAMP);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public void insert(DiaryEntity item) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // The three placeholders follow the column order. Binding null to _ID lets AUTOINCREMENT
        // assign the next id.
        String sql = String.format(Locale.getDefault(), "insert into %s values (?, ?, ?)",
                WorkDiaryTable.TABLE_NAME);
        database.execSQL(sql, new Object[] {
                null,
                item.getContext(),
                item.getTime()
        });
    }

    public void update(DiaryEntity item) {
        // Replaces by timestamp without a transaction. Every row sharing that timestamp is removed
        // and only one row is written back, with a new _ID. If the insert fails, the old rows stay
        // deleted.
        delete(item);
        insert(item);
    }

    public void delete(DiaryEntity item) {
        String sql = String.format(Locale.getDefault(),
                "delete from %s where %s = ?",
                WorkDiaryTable.TABLE_NAME,
                DIARY_TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Matches on the timestamp alone, so all entries with an equal time string are removed
        // together.
        database.execSQL(sql, new Object[] {item.getTime()});
    }

    public void deleteAll() {
        String sql = String.format(Locale.getDefault(),
                "delete from %s",
                WorkDiaryTable.TABLE_NAME);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        database.execSQL(sql);
    }

    public void queryList(List<DiaryEntity> diaryList) {
        // Timestamps are TEXT, so ordering is by characters; it matches numeric order only when
        // all values have the same number of digits.
        String sql = String.format(Locale.getDefault(),
                "select * from %s order by %s desc",
                WorkDiaryTable.TABLE_NAME,
                DIARY_TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }

            if (!cursor.moveToFirst()){
                return;
            }

            do {
                DiaryEntity item = new DiaryEntity();
                // The _ID column is not read back into the entity.
                item.setContext(cursor.getString(DIARY_CONTENT_INDEX));
                item.setTime(cursor.getString(DIARY_TIMESTAMP_INDEX));
                diaryList.add(item);
            } while(cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private int getLastIndex() {
        String sql = String.format(Locale.getDefault(),
                "select LAST_INSERT_ROWID() from %s",
                WorkDiaryTable.TABLE_NAME);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;
        int id = -1;

        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    // 查询在当天时间内日志总数
    public int queryCountByDay (long beginTime, long endTime) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Both bounds are inclusive and quoted, so they are compared as text. For example, with
        // bounds "1000" and "1999", a stored "15" counts, because '5' sorts after '0' and before
        // '9'.
        String sql = String.format(Locale.getDefault(),
                "select count(*) from %s where %s>='%s' and %s<='%s'",
                WorkDiaryTable.TABLE_NAME,
                DIARY_TIMESTAMP,
                String.valueOf(beginTime),
                DIARY_TIMESTAMP,
                String.valueOf(endTime));
        Cursor cursor = database.rawQuery(sql, null);
        // Stays 0 when the cursor is null, no row comes back, or the query throws.
        int result = 0;
        try {
            if (cursor == null) {
                return result;
            }
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
