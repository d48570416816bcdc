/*
 * Keeps the signed-in user's school profile as a single row and has SchoolTable and ClassTable
 * replace the user's schools and classes along with it. insertUserInfo clears and rewrites all
 * three inside one transaction on the DatabaseManager database. It reads the old schools first so
 * their classes can be removed and their names reused. queryUserInfo reads the row back and has
 * SchoolTable fill the user's school list.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in user's school profile: one row, with the schools in SchoolTable and the classes
 * in ClassTable.
 */
public class SchoolUserTable implements TableProtocol {

    static final String TABLE_NAME = "TB_SchoolUserTable";
    static final String USER_ID = "USER_ID";
    static final String USER_CHARACTER = "USER_CHARACTER";
    static final String NICK_NAME = "NICK_NAME";
    static final String HEAD = "HEAD";
    static final String PHONE = "PHONE";

    private static SchoolUserTable instance;

    private SchoolUserTable() {

    }

    public static synchronized SchoolUserTable getInstance() {
        if (null == instance) {
            instance = new SchoolUserTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // USER_ID as INTEGER PRIMARY KEY makes it the rowid alias, so two rows can't share an id;
        // HEAD is read back with getInt.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)",
                TABLE_NAME, USER_ID, USER_CHARACTER, NICK_NAME, HEAD, PHONE);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Replaces the stored profile, schools and classes with the user's. A school without a name
     * keeps the name stored for it before.
     */
    public void insertUserInfo(SchoolUser user) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // Deleting every row first keeps at most one user stored, even when the new user id
            // differs from the old one.
            db.delete(TABLE_NAME, null, null);
            ContentValues values = new ContentValues();
            values.put(USER_ID, user.getUserId());
            values.put(USER_CHARACTER, user.getCharacter());
            values.put(NICK_NAME, user.getNickName());
            values.put(HEAD, user.getHead());
            values.put(PHONE, user.getPhone());
            db.insert(TABLE_NAME, null, values);

            List<SchoolEntity> olds = new ArrayList<SchoolEntity>();
            // The old schools must be read before deleteSchools runs, both to know which classes
            // to delete and to keep their names for the copy below.
            SchoolTable.getInstance().querySchools(olds);
            for (SchoolEntity old : olds) {
                for (ClassEntity classEntity : old.getClasses()) {
                    ClassTable.getInstance().deleteClass(old.getSchoolId(), classEntity.getClassId());
                }
            }
            SchoolTable.getInstance().deleteSchools();

            // With a null school list the profile is stored with no schools, since the old ones
            // were already deleted above.
            if (user.getSchools() != null) {
                for (SchoolEntity school : user.getSchools()) {
                    // Example: a stored school s1 named North and an incoming s1 with an empty
                    // name; the incoming object is renamed North in place before it is stored. The
                    // inner loop has no break, so if several old entries share the id, the last
                    // one wins.
                    if (TextUtils.isEmpty(school.getSchoolName())) {
                        for (SchoolEntity old : olds) {
                            if (TextUtils.equals(old.getSchoolId(), school.getSchoolId())) {
                                school.setSchoolName(old.getSchoolName());
                            }
                        }
                    }
                    SchoolTable.getInstance().insertSchool(school);
                    for (ClassEntity classEntity : school.getClasses()) {
                        ClassTable.getInstance().insertClass(classEntity, school.getSchoolId());
                    }
                }
            }
            // If any step throws, endTransaction runs without this mark and rolls back the
            // transaction, leaving the previous profile in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored user with schools and classes, or null when no user is stored.
     */
    public SchoolUser queryUserInfo() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // limit 1 reads only the first row, which after insertUserInfo is the only one.
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s, %s, %s from %s limit 1",
                USER_ID, USER_CHARACTER, NICK_NAME, HEAD, PHONE, TABLE_NAME);
        Cursor cursor = db.rawQuery(sql, null);
        SchoolUser user = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    user = new SchoolUser();
                    user.setUserId(cursor.getInt(0));
                    user.setCharacter(cursor.getString(1));
                    user.setNickName(cursor.getString(2));
                    user.setHead(cursor.getInt(3));
                    user.setPhone(cursor.getString(4));
                }
            } finally {
                cursor.close();
            }
        }
        // Schools are loaded only after the cursor is closed and only when a row was found; an
        // empty table makes the method return null.
        if (user != null) {
            SchoolTable.getInstance().querySchools(user.getSchools());
        }
        return user;
    }
}
