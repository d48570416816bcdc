/*
 * Keeps a second, smaller SQLite table of organisation rows keyed by ORG_ID, with the same column
 * names as OrganizeTable but without actor, pinyin, sort index and the detail flag. insertOrgainze
 * writes a whole entry and replaces any older copy with the same id. The query methods read rows
 * back by id and return null or 0 when the id has no row. The class has no delete method, so a row
 * is only ever replaced.
 */
package com.dravivan.basePro.service.database.org;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * Organisations the user has left, kept so that their name, logo and type can still be shown
 * (for instance on old contents and notifications).
 */
public class OrganizeTmpTable implements TableProtocol {
    /**
     * Package-private, so other classes of this package can name the table.
     */
    static final String TABLE_NAME = "OrganizeTmpTable";

    private static final String ORG_ID = "ORG_ID";
    private static final String NAME = "NAME";
    private static final String SUBJECT = "SUBJECT";
    private static final String LOGO_ID = "LOGO_ID";
    private static final String TYPE = "TYPE";
    private static final String CREATE_TIME = "CREATE_TIME";
    private static final String CREATER = "CREATER";
    private static final String AUTH = "AUTH";

    /**
     * Created on first use by getInstance and never replaced.
     */
    private static OrganizeTmpTable instance;

    private OrganizeTmpTable() {
    }

    public static synchronized OrganizeTmpTable getInstance() {
        if (null == instance) {
            instance = new OrganizeTmpTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Table name plus eight columns, filled by position. IF NOT EXISTS keeps existing rows.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT)",
                TABLE_NAME, ORG_ID, NAME, SUBJECT, LOGO_ID, TYPE, CREATE_TIME, CREATER, AUTH);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Only creates the table when it is missing; it does not change the columns of an existing
        // table.
        createTable(db);
    }

    /**
     * Keeps the organisation, replacing an older copy. A null entry is ignored.
     */
    public void insertOrgainze(OrganizeEntry org) {
        // Returning early avoids calling getters on a null entry.
        if (org == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ORG_ID, org.getId());
        values.put(NAME, org.getName());
        values.put(SUBJECT, org.getSubject());
        values.put(LOGO_ID, org.getLogoId());
        values.put(TYPE, org.getType());
        values.put(CREATE_TIME, org.getCreateTime());
        values.put(CREATER, org.getCreater());
        values.put(AUTH, org.getAuth());
        // The replace overwrites every stored column with the entry's values, so the newest copy
        // wins completely.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when the organisation is not kept. Its actor is 0: the user has left it.
     */
    public OrganizeEntry queryOrgainze(String orgId) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Only the eight stored columns are set; every other field keeps the value a new
            // OrganizeEntry starts with.
            OrganizeEntry org = new OrganizeEntry();
            org.setId(cursor.getString(cursor.getColumnIndex(ORG_ID)));
            org.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            org.setSubject(cursor.getString(cursor.getColumnIndex(SUBJECT)));
            org.setLogoId(cursor.getString(cursor.getColumnIndex(LOGO_ID)));
            org.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
            org.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATE_TIME)));
            org.setCreater(cursor.getInt(cursor.getColumnIndex(CREATER)));
            org.setAuth(cursor.getString(cursor.getColumnIndex(AUTH)));
            return org;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null both when the id has no row and when its name is null.
     */
    public String queryOrgainzeName(String orgId) {
        return queryString(NAME, orgId);
    }

    public String queryOrgainzeLogo(String orgId) {
        return queryString(LOGO_ID, orgId);
    }

    /**
     * 0 when the organisation is not kept.
     */
    public int queryOrgainzeType(String orgId) {
        // Same pattern as queryString, but reads an int; a missing row and a stored 0 both give 0.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", TYPE, TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The column name is placed into the SQL text rather than bound, so only this class's column
     * constants should be passed in.
     */
    private String queryString(String column, String orgId) {
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", column, TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
