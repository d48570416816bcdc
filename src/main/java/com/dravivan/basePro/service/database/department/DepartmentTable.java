/*
 * Keeps an enterprise's departments in SQLite and hands each department's staff to StuffTable, so
 * the two tables are written and read together. insertDepartments upserts department rows by id
 * and replaces each department's staff inside one transaction. queryDepartments reads the
 * enterprise's rows sorted by name and fills each entity's staff list through
 * StuffTable.queryStuffs. Both tables are reached through the database that DatabaseManager
 * returns.
 */
package com.dravivan.basePro.service.database.department;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Departments of the user's enterprise. Their staff is kept in StuffTable.
 */
public class DepartmentTable implements TableProtocol {
    static final String TABLE_NAME = "DepartmentTable";

    private static final String DEPARTMENT_ID = "DEPARTMENT_ID";
    private static final String DEPARTMENT_NAME = "DEPARTMENT_NAME";
    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";

    private static DepartmentTable instance;

    private DepartmentTable() {
    }

    /**
     * Lazily creates the single instance; synchronized so that two threads calling it for the
     * first time cannot each build one.
     */
    public static synchronized DepartmentTable getInstance() {
        if (null == instance) {
            instance = new DepartmentTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // DEPARTMENT_ID is the primary key, so one id holds one row whatever its enterprise;
        // storing the same id under another enterprise moves that row there.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT)",
                TABLE_NAME, DEPARTMENT_ID, DEPARTMENT_NAME, ENTERPRISE_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // An upgrade only creates the table when it is missing; an existing table keeps its
        // columns.
        createTable(db);
    }

    /**
     * Stores the departments of the enterprise in one transaction. Each department given replaces
     * its stored row and staff; departments not given are kept.
     */
    public void insertDepartments(List<DepartmentEntity> departments, String enterpriseId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // One ContentValues is reused and cleared for each department, so no column from the
            // previous department leaks into the next row.
            ContentValues values = new ContentValues();
            for (DepartmentEntity department : departments) {
                values.clear();
                values.put(DEPARTMENT_ID, department.getDepartmentId());
                values.put(DEPARTMENT_NAME, department.getDepartmentName());
                values.put(ENTERPRISE_ID, enterpriseId);
                // CONFLICT_REPLACE makes a known department id overwrite its row instead of
                // failing. StuffTable then deletes and rewrites that department's staff in the
                // same loop, so department rows and staff commit or roll back together.
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                StuffTable.getInstance().replaceStuffs(department.getDepartmentId(), enterpriseId, department.getStuffs());
            }
            // Reached only when every department was written; an exception skips it and
            // endTransaction rolls everything back. An empty list commits nothing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored departments of the enterprise, ordered by name, each with its staff.
     */
    public List<DepartmentEntity> queryDepartments(String enterpriseId) {
        List<DepartmentEntity> departments = new ArrayList<DepartmentEntity>();
        String sql = String.format(Locale.getDefault(), "select %s, %s from %s where %s = ? order by %s",
                DEPARTMENT_ID, DEPARTMENT_NAME, TABLE_NAME, ENTERPRISE_ID, DEPARTMENT_NAME);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{enterpriseId});
        try {
            while (cursor.moveToNext()) {
                DepartmentEntity department = new DepartmentEntity();
                department.setDepartmentId(cursor.getString(0));
                department.setDepartmentName(cursor.getString(1));
                // There is one staff query per department row, so n departments cost n + 1
                // queries.
                StuffTable.getInstance().queryStuffs(department.getDepartmentId(), department.getStuffs());
                departments.add(department);
            }
        } finally {
            cursor.close();
        }
        return departments;
    }
}
