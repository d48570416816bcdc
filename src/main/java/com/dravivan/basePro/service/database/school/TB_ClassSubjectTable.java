/*
 * Holds the subject names for each class id in a table with no key, so a class can have many rows
 * and the same name can appear twice. insertClass replaces a class's whole list in one
 * transaction. querySubjects reads that list back into a list the caller supplies, in the order it
 * was written.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * The subjects taught in each class, one row per class id and subject name.
 */
public class TB_ClassSubjectTable implements TableProtocol {

    static final String TABLE_NAME = "TB_ClassSubjectTable";
    static final String CLASS_ID = "CLASS_ID";
    static final String SUBJECT_NAME = "SUBJECT_NAME";

    private static TB_ClassSubjectTable instance;

    private TB_ClassSubjectTable() {

    }

    public static synchronized TB_ClassSubjectTable getInstance() {
        if (null == instance) {
            instance = new TB_ClassSubjectTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT)",
                TABLE_NAME, CLASS_ID, SUBJECT_NAME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Upgrading only creates the table if it is missing and leaves an existing one as it is.
        createTable(db);
    }

    /**
     * Replaces the class's subjects with the given ones.
     */
    public void insertClass(String classId, List<String> subjects) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, CLASS_ID);
            // The delete and the inserts share one transaction: if an insert throws,
            // endTransaction without setTransactionSuccessful rolls back, so the class keeps its
            // old subjects rather than a partial list. An empty subjects list leaves the class
            // with none.
            db.execSQL(sql, new Object[]{String.valueOf(classId)});
            for (String subject : subjects) {
                ContentValues values = new ContentValues();
                values.put(CLASS_ID, classId);
                values.put(SUBJECT_NAME, subject);
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the class's subjects in the order they were stored.
     */
    public void querySubjects(List<String> subjects, String classId) {
        // The list is appended to and not cleared, so a caller passing a non-empty list gets its
        // old entries followed by this class's subjects; a class with no rows adds nothing.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? order by rowid",
                SUBJECT_NAME, TABLE_NAME, CLASS_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(classId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    subjects.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
    }
}
