/*
 * Keeps an append-only log of homework timer operations, each holding a homework id, an operation
 * and a time. insertOperationLog adds one row per call. queryHomeWorkOperationLog reads a
 * homework's rows back into WorkTimerEntity objects and maps the stored integer back to the enum
 * by position.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Log of the homework timer: every start, end and upload with its time. The operation is stored
 * by its ordinal in WorkTimerEntity.WorkTimerOperation.
 */
public class HomeWorkTimeTable implements TableProtocol {

    static final String TABLE_NAME = "TB_HomeWorkTimeTable";
    static final String HOMEWORK_ID = "HOMEWORK_ID";
    static final String OPERATION = "OPERATION";
    static final String OPERATION_TIME = "OPERATION_TIME";

    private static HomeWorkTimeTable instance;

    private HomeWorkTimeTable() {

    }

    public static synchronized HomeWorkTimeTable getInstance() {
        if (null == instance) {
            instance = new HomeWorkTimeTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // There is no primary key, so repeated operations, even identical ones, each keep their
        // own row.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_NAME, HOMEWORK_ID, OPERATION, OPERATION_TIME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public void insertOperationLog(WorkTimerEntity entity) {
        ContentValues values = new ContentValues();
        values.put(HOMEWORK_ID, entity.getHomeworkId());
        // The ordinal is stored, so reordering or inserting WorkTimerOperation constants changes
        // what existing rows decode to. A null operation is stored as SQL NULL.
        values.put(OPERATION, entity.getWorkTimerOperation() == null ? null : entity.getWorkTimerOperation().ordinal());
        values.put(OPERATION_TIME, entity.getOperationTime());
        DatabaseManager.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Appends every logged operation of the homework, newest first, so the last one is the
     * earliest.
     */
    public void queryHomeWorkOperationLog(List<WorkTimerEntity> logs, String homeworkId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Descending OPERATION_TIME lists the newest first, and rows with equal times come back in
        // no guaranteed order.
        String sql = String.format(Locale.getDefault(), "select %s, %s from %s where %s = ? order by %s desc",
                OPERATION, OPERATION_TIME, TABLE_NAME, HOMEWORK_ID, OPERATION_TIME);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(homeworkId)});
        if (cursor != null) {
            try {
                // values() is indexed by the stored ordinal. A value outside the array throws,
                // which the catch below turns into a printed trace, leaving only the earlier rows
                // appended.
                WorkTimerEntity.WorkTimerOperation[] operations = WorkTimerEntity.WorkTimerOperation.values();
                while (cursor.moveToNext()) {
                    WorkTimerEntity entity = new WorkTimerEntity();
                    entity.setHomeworkId(homeworkId);
                    // A NULL operation is left unset on the entity, rather than read as 0, which
                    // would be the first constant.
                    if (!cursor.isNull(0)) {
                        entity.setWorkTimerOperation(operations[cursor.getInt(0)]);
                    }
                    entity.setOperationTime(cursor.getLong(1));
                    // Entities are appended to the caller's list, so anything already in it stays
                    // in front.
                    logs.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
}
