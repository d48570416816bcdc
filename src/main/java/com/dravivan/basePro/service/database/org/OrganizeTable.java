/*
 * Keeps one SQLite row per organisation id on DatabaseManager's shared database. A row can be
 * built in stages: initOrgainze may store only the id and the actor bits, updateOrgInfo adds the
 * name, logo, type and pinyin, and updateDetailInfo adds the remaining detail and sets HAS_DETAIL.
 * insertOrgainze instead writes a whole row at once. Both insert methods replace any row with the
 * same id, while the update methods change only rows that already exist. Reads either map whole
 * rows through convertOrg or fetch a single value through queryString, queryInt or queryCount, and
 * each returns a fixed default when no row matches.
 */
package com.dravivan.basePro.service.database.org;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The organisations of the user's lists, one row per organisation id. A row may hold only the id
 * and the actor bits until the brief info (name, logo) and the detail arrive.
 */
public class OrganizeTable implements TableProtocol {
    /**
     * Package-private, so other classes of this package can name the table.
     */
    static final String TABLE_NAME = "OrganizeTable";

    private static final String ORG_ID = "ORG_ID";
    private static final String NAME = "NAME";
    private static final String SUBJECT = "SUBJECT";
    private static final String LOGO_ID = "LOGO_ID";
    /**
     * Holds bit flags; isUserInOrg tests the bit with value 4.
     */
    private static final String ACTOR = "ACTOR";
    private static final String TYPE = "TYPE";
    private static final String CREATE_TIME = "CREATE_TIME";
    private static final String CREATER = "CREATER";
    private static final String AUTH = "AUTH";
    private static final String PINYIN = "PINYIN";
    private static final String SORT_INDEX = "SORT_INDEX";
    /**
     * 1 once the organisation's detail is stored.
     */
    private static final String HAS_DETAIL = "HAS_DETAIL";

    /**
     * Created on first use by getInstance and never replaced.
     */
    private static OrganizeTable instance;

    private OrganizeTable() {
    }

    public static synchronized OrganizeTable getInstance() {
        if (null == instance) {
            instance = new OrganizeTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ORG_ID is the primary key that the CONFLICT_REPLACE inserts collide on. The integer
        // columns default to 0, so a row made by initOrgainze reads back type, sort index and
        // HAS_DETAIL as 0.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, "
                        + "%s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0)",
                TABLE_NAME, ORG_ID, NAME, SUBJECT, LOGO_ID, ACTOR, TYPE, CREATE_TIME, CREATER, AUTH, PINYIN, SORT_INDEX, HAS_DETAIL);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Only creates the table when it is missing; it does not add columns to a table that
        // already exists.
        createTable(db);
    }

    /**
     * Stores the organisation, replacing a stored row. hasDetail says the entry carries the
     * organisation's detail, so isOrgDetailExisted is true afterwards.
     */
    public void insertOrgainze(OrganizeEntry org, boolean hasDetail) {
        ContentValues values = new ContentValues();
        values.put(ORG_ID, org.getId());
        values.put(NAME, org.getName());
        values.put(SUBJECT, org.getSubject());
        values.put(LOGO_ID, org.getLogoId());
        values.put(ACTOR, org.getActor());
        values.put(TYPE, org.getType());
        values.put(CREATE_TIME, org.getCreateTime());
        values.put(CREATER, org.getCreater());
        values.put(AUTH, org.getAuth());
        values.put(PINYIN, org.getPinyin());
        values.put(SORT_INDEX, org.getSortIndex());
        values.put(HAS_DETAIL, hasDetail ? 1 : 0);
        // A conflict on ORG_ID deletes the old row and inserts this one. Every column comes from
        // the entry, so a stored sort index of 5 becomes 0 if the entry carries 0, and stored
        // actor bits are overwritten the same way.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores an organisation known only by its id, with the actor bits.
     */
    public void initOrgainze(String orgId, int actor) {
        ContentValues values = new ContentValues();
        values.put(ORG_ID, orgId);
        values.put(ACTOR, actor);
        // The replace also hits an organisation that is already fully stored. The new row holds
        // only the id and actor, so NAME becomes null, HAS_DETAIL 0 and SORT_INDEX 0, and
        // queryNoInfoOrg lists the id again.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean exist(String orgId) {
        return queryCount(String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", TABLE_NAME, ORG_ID), orgId) > 0;
    }

    public boolean isOrgDetailExisted(String orgId) {
        return queryCount(String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and %s = 1", TABLE_NAME, ORG_ID, HAS_DETAIL), orgId) > 0;
    }

    /**
     * Whether the user is a member (actor bit 4) of the stored organisation.
     */
    public boolean isUserInOrg(String orgId) {
        // The bit test works as follows: actor 6 (binary 110) gives 6 & 4 = 4, which counts as a
        // member, while actor 3 gives 3 & 4 = 0, which does not.
        return queryCount(String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and (%s & 4) = 4", TABLE_NAME, ORG_ID, ACTOR), orgId) > 0;
    }

    public void deleteOrgainze(String orgId) {
        // Removes only this table's row; the organisation's rows in other tables are not touched
        // here.
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, ORG_ID + " = ?", new String[]{String.valueOf(orgId)});
    }

    /**
     * Adds to ids the organisations that have no name yet.
     */
    public void queryNoInfoOrg(List<String> ids) {
        // A row from initOrgainze has a null name and a row given an empty name has '', and both
        // are listed. Ids are appended to the caller's list.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s is null or %s = ''", ORG_ID, TABLE_NAME, NAME, NAME);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when the organisation is not stored.
     */
    public OrganizeEntry queryOrgainze(String orgId) {
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            // ORG_ID is the primary key, so at most one row can match.
            return cursor.moveToFirst() ? convertOrg(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void queryOrgainzes(List<OrganizeEntry> orgs) {
        // There is no order by clause, so the order is whatever SQLite returns, and rows are
        // appended to orgs.
        String sql = String.format(Locale.getDefault(), "select * from %s", TABLE_NAME);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                orgs.add(convertOrg(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored organisations whose name contains keyWord.
     */
    public List<OrganizeEntry> searchOrgainzeBName(String keyWord) {
        List<OrganizeEntry> orgs = new ArrayList<OrganizeEntry>();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s like ?", TABLE_NAME, NAME);
        // The keyword is wrapped in %, so it matches anywhere in the name. SQLite's LIKE ignores
        // ASCII case by default, and any % or _ inside keyWord also acts as a wildcard.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{"%" + keyWord + "%"});
        try {
            while (cursor.moveToNext()) {
                orgs.add(convertOrg(cursor));
            }
        } finally {
            cursor.close();
        }
        return orgs;
    }

    /**
     * null when the organisation is not stored.
     */
    public String queryOrgainzeName(String orgId) {
        // A stored row whose name is still null also gives null.
        return queryString(NAME, orgId);
    }

    public String queryOrgainzeLogo(String orgId) {
        return queryString(LOGO_ID, orgId);
    }

    /**
     * 0 when the organisation is not stored.
     */
    public int queryOrgainzeRight(String orgId) {
        // Reads the whole ACTOR bit field, not only the membership bit.
        return queryInt(ACTOR, orgId);
    }

    /**
     * 0 when the organisation is not stored or its type is not known.
     */
    public int queryOrgainzeType(String orgId) {
        return queryInt(TYPE, orgId);
    }

    public int getMaxSortIndex() {
        // max() over an empty table still yields one row holding NULL, so moveToFirst succeeds and
        // the result comes from getInt reading that NULL.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                String.format(Locale.getDefault(), "select max(%s) from %s", SORT_INDEX, TABLE_NAME), null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void updateOrgSortIndex(String orgId, int sortIndex) {
        ContentValues values = new ContentValues();
        values.put(SORT_INDEX, sortIndex);
        update(orgId, values);
    }

    public void updateOrgRight(String orgId, int actor) {
        ContentValues values = new ContentValues();
        values.put(ACTOR, actor);
        update(orgId, values);
    }

    public void updateOrgSubject(String orgId, String subject) {
        ContentValues values = new ContentValues();
        values.put(SUBJECT, subject);
        update(orgId, values);
    }

    /**
     * Stores the detail of a stored organisation. The actor bits and the user's sort order are
     * kept.
     */
    public void updateDetailInfo(OrganizeEntry org) {
        ContentValues values = new ContentValues();
        values.put(NAME, org.getName());
        values.put(SUBJECT, org.getSubject());
        values.put(LOGO_ID, org.getLogoId());
        values.put(TYPE, org.getType());
        values.put(CREATE_TIME, org.getCreateTime());
        values.put(CREATER, org.getCreater());
        values.put(AUTH, org.getAuth());
        values.put(PINYIN, org.getPinyin());
        // Setting this flag makes isOrgDetailExisted report true for the id afterwards.
        values.put(HAS_DETAIL, 1);
        // Goes through update, so an id without a stored row creates nothing, unlike
        // insertOrgainze.
        update(org.getId(), values);
    }

    /**
     * Stores the brief info (name, logo, type) of a stored organisation.
     */
    public void updateOrgInfo(OrganizeEntry org) {
        // Subject, create time, creator, auth and HAS_DETAIL keep their stored values.
        ContentValues values = new ContentValues();
        values.put(NAME, org.getName());
        values.put(LOGO_ID, org.getLogoId());
        values.put(TYPE, org.getType());
        values.put(PINYIN, org.getPinyin());
        update(org.getId(), values);
    }

    private void update(String orgId, ContentValues values) {
        // Changes zero rows and raises no error when the id is not stored.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, ORG_ID + " = ?", new String[]{String.valueOf(orgId)});
    }

    /**
     * The sql argument must be a count query with exactly one ? placeholder, bound to orgId.
     */
    private int queryCount(String sql, String orgId) {
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            // A count query always yields one row, so the 0 fallback applies only if the cursor is
            // empty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String queryString(String column, String orgId) {
        // The column name is placed into the SQL text rather than bound, so only this class's
        // column constants should be passed in.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", column, TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Also gives 0 when the column holds its default of 0, so a stored 0 and a missing row look
     * the same.
     */
    private int queryInt(String column, String orgId) {
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", column, TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Columns are looked up by name, so this works for any select * regardless of column order.
     * HAS_DETAIL is not copied into the entry.
     */
    private OrganizeEntry convertOrg(Cursor cursor) {
        OrganizeEntry org = new OrganizeEntry();
        org.setId(cursor.getString(cursor.getColumnIndex(ORG_ID)));
        org.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        org.setSubject(cursor.getString(cursor.getColumnIndex(SUBJECT)));
        org.setLogoId(cursor.getString(cursor.getColumnIndex(LOGO_ID)));
        org.setActor(cursor.getInt(cursor.getColumnIndex(ACTOR)));
        org.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        org.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATE_TIME)));
        org.setCreater(cursor.getInt(cursor.getColumnIndex(CREATER)));
        org.setAuth(cursor.getString(cursor.getColumnIndex(AUTH)));
        org.setPinyin(cursor.getString(cursor.getColumnIndex(PINYIN)));
        org.setSortIndex(cursor.getInt(cursor.getColumnIndex(SORT_INDEX)));
        return org;
    }
}
