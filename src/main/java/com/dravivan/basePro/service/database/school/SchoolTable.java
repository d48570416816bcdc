/*
 * Keeps the user's schools as id-name rows on the DatabaseManager database. insertSchool and
 * updateSchool write single schools, and deleteSchools empties the table. querySchools rebuilds
 * the list and then asks ClassTable to fill each school's classes.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * The schools of the logged-in user, with their names. Their classes are in ClassTable.
 */
public class SchoolTable implements TableProtocol {

    static final String TABLE_NAME = "TB_SchoolTable";
    static final String SCHOOL_ID = "SCHOOL_ID";
    static final String SCHOOL_NAME = "SCHOOL_NAME";

    private static SchoolTable instance;

    private SchoolTable() {

    }

    public static synchronized SchoolTable getInstance() {
        if (null == instance) {
            instance = new SchoolTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // SCHOOL_ID is the primary key, so each school has at most one row.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT)",
                TABLE_NAME, SCHOOL_ID, SCHOOL_NAME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the school, replacing the row with the same id.
     */
    void insertSchool(SchoolEntity school) {
        ContentValues values = new ContentValues();
        values.put(SCHOOL_ID, school.getSchoolId());
        values.put(SCHOOL_NAME, school.getSchoolName());
        // CONFLICT_REPLACE swaps in a new row for an existing id instead of failing on the key.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the school's name from its detail; a school not stored yet is added.
     */
    public void updateSchool(SchoolEntity school) {
        ContentValues values = new ContentValues();
        values.put(SCHOOL_NAME, school.getSchoolName());
        int rows = DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values,
                SCHOOL_ID + " = ?", new String[]{String.valueOf(school.getSchoolId())});
        // update returns the number of rows matched, and 0 means the id is not stored, so the
        // school is inserted. A stored school whose name is unchanged still counts as 1 and is not
        // inserted again.
        if (rows == 0) {
            insertSchool(school);
        }
    }

    /**
     * Deletes every school row. Class rows in ClassTable are not touched here.
     */
    void deleteSchools() {
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * The school's stored name, or null when it is not stored.
     */
    public String querySchoolName(String schoolId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // With no stored row, moveToFirst fails and null is returned. A null schoolId is passed as
        // the text "null".
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", SCHOOL_NAME, TABLE_NAME, SCHOOL_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(schoolId)});
        String name = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Appends every stored school, in the order stored, each with its classes from ClassTable.
     */
    void querySchools(List<SchoolEntity> schools) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Ordering by rowid returns rows by their rowids, which grow as rows are inserted.
        String sql = String.format(Locale.getDefault(), "select %s, %s from %s order by rowid", SCHOOL_ID, SCHOOL_NAME, TABLE_NAME);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SchoolEntity school = new SchoolEntity();
                    school.setSchoolId(cursor.getString(0));
                    school.setSchoolName(cursor.getString(1));
                    schools.add(school);
                }
            } finally {
                cursor.close();
            }
        }
        // Classes are loaded only after the cursor is closed. The loop walks the whole list, so
        // schools already in it before the call get their classes queried and appended again; pass
        // an empty list.
        for (SchoolEntity school : schools) {
            ClassTable.getInstance().queryClasses(school.getClasses(), school.getSchoolId());
        }
    }
}
