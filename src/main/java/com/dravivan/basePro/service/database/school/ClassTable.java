/*
 * Keeps a SQLite list of classes keyed by school and class ID and keeps two other tables in step
 * with it. Writing a class deletes its old row and its user links in SchoolUserClassTable, then
 * inserts the row and one link per child ID. Reading a class fills in its subjects from
 * TB_ClassSubjectTable and its child IDs from SchoolUserClassTable. None of the methods are
 * synchronized or run in a transaction.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 主要功能:班级列表
 */

public class ClassTable implements TableProtocol {

    /**
     * The *_INDEX constants give the column positions from createTable, while queryClasses reads
     * the same positions as literals.
     */
    private static final String CLASS_CLASS_ID = "CLASS_CLASS_ID";
    private static final int CLASS_CLASS_ID_INDEX = 0;

    private static final String CLASS_SCHOOL_ID = "CLASS_SCHOOL_ID";
    private static final int CLASS_SCHOOL_ID_INDEX = 1;

    private static final String CLASS_CLASS_NAME = "CLASS_CLASS_NAME";
    private static final int CLASS_CLASS_NAME_INDEX = 2;

    private static final String CLASS_SCHEDULE_FILEID = "CLASS_SCHEDULE_FILEID";
    private static final int CLASS_SCHEDULE_FILEID_INDEX = 3;

    static final String TABLE_NAME = "ClassTable";

    /**
     * The singleton field has the same name as the class and is created lazily by getInstance.
     */
    private static ClassTable ClassTable = null;

    private ClassTable() {

    }

    public static synchronized ClassTable getInstance() {
        if (ClassTable == null) {
            ClassTable = new ClassTable();
        }
        return ClassTable;
    }


    @Override
    public void createTable(SQLiteDatabase db) {
        // All four columns are TEXT, so the schedule file ID is NULL until updateSchedule sets it.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT , %s TEXT, %s TEXT, %s TEXT)", TABLE_NAME,
                CLASS_CLASS_ID, CLASS_SCHOOL_ID, CLASS_CLASS_NAME, CLASS_SCHEDULE_FILEID);
        LogUtil.printInfo(getClass().getName(), sql);

        db.execSQL(sql);

    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * 增加班级数据
     */
    public void insertClass(ClassEntity info, String schoolId) {
        // The delete also removes the class's user links, so the children inserted below replace
        // the old set. Any schedule file ID on the old row is lost.
        this.deleteClass(schoolId, info.getClassId());

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s,%s) values (?, ?,?)", TABLE_NAME,
                CLASS_CLASS_ID, CLASS_SCHOOL_ID, CLASS_CLASS_NAME);
        String[] str = {String.valueOf(info.getClassId()), String.valueOf(schoolId), info.getClassName()};
        db.execSQL(sql, str);

        // getChildren must return a list, because it is iterated without a null check.
        List<Integer> list = info.getChildren();
        for (Integer object : list) {
            SchoolUserClassTable.getInstance().insertUserInfo(object, info.getClassId());
        }

    }

    /**
     * 删除班级数据
     */
    public void deleteClass(String schoolId, String classId) {
        // Deletes the class row only when both the school and the class ID match.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = ?", TABLE_NAME,
                CLASS_SCHOOL_ID, CLASS_CLASS_ID);
        db.execSQL(sql, new Object[]{String.valueOf(schoolId), String.valueOf(classId)});
        // User links are removed by class ID alone, whether or not any class row matched.
        SchoolUserClassTable.getInstance().deleteUserInfo(classId);
    }

    /**
     * 更新班级数据
     */
    public void updateClass(String schoolId, ClassEntity info) {
        // Renames the class only, and leaves the schedule file ID and user links as they are.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s =? where %s =? and %s =?", TABLE_NAME,
                CLASS_CLASS_NAME, CLASS_CLASS_ID, CLASS_SCHOOL_ID);
        db.execSQL(sql, new Object[]{String.valueOf(info.getClassName()), String.valueOf(info.getClassId()),
                String.valueOf(schoolId)});
    }

    /**
     * 查询班级数据
     */
    public void queryClasses(List<ClassEntity> list, String schoolId) {
        // Appends one entity per class of the school, each with its subjects and child IDs loaded
        // through other tables.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s =?", TABLE_NAME,
                CLASS_SCHOOL_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(schoolId)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ClassEntity ret = new ClassEntity();
                    // Reads by position: 0 class ID, 1 school ID, 2 name, 3 schedule file ID.
                    ret.setSchoolId(cursor.getString(1));
                    ret.setClassId(cursor.getString(0));
                    ret.setClassName(cursor.getString(2));
                    ret.setScheduleFileId(cursor.getString(3));
                    // The class ID is set above, so it is known before the subject and user
                    // lookups that use it.
                    TB_ClassSubjectTable.getInstance().querySubjects(ret.getList(),ret.getClassId());

                    List<Integer> infoList = SchoolUserClassTable.getInstance().queryUserInfo(ret.getClassId());
                    ret.setChildren(infoList);
                    list.add(ret);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Matches on class ID only, so rows with that class ID under any school get the new file ID.
     */
    public void updateSchedule(String classId, String fileId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                "update %s set %s=? where %s = ?"
                , TABLE_NAME, CLASS_SCHEDULE_FILEID, CLASS_CLASS_ID);
        database.execSQL(sql, new Object[]{String.valueOf(fileId), String.valueOf(classId)});
    }

    /**
     * Returns the name from the first matching row, or null if no row matches or the query fails.
     */
    public String queryClasseNameById(String classId) {
        String clsName=null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s =?", CLASS_CLASS_NAME, TABLE_NAME,
                CLASS_CLASS_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(classId)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    clsName=cursor.getString(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return clsName;
    }

}
