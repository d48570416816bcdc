/*
 * Stores organisation membership in a SQLite table whose primary key is the pair of organisation
 * id and user id, so a user appears at most once per organisation. Rows are added either with
 * profile fields (insertOrgainzeUsers) or as bare ids (insertOrgainzeUserIds), and both skip pairs
 * that are already stored. updateOrgainzeUserInfos and updateOrgainzeUserDetail fill in the fields
 * later, and they change only rows that exist. The list queries order rows by rowid, which SQLite
 * normally hands out in increasing order as rows are added, and append to the caller's list.
 */
package com.dravivan.basePro.service.database.org;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Members of organisations: one row per organisation and user, in the order the server listed
 * them, with the name, title and introduction the organisation gives the member.
 */
public class OrganizeUserTable implements TableProtocol {
    /**
     * Package-private, so other classes of this package can name the table.
     */
    static final String TABLE_NAME = "OrganizeUserTable";

    private static final String ORG_ID = "ORG_ID";
    private static final String USER_ID = "USER_ID";
    private static final String NAME = "NAME";
    private static final String TITLE = "TITLE";
    private static final String SUBJECT_HEAD = "SUBJECT_HEAD";
    /**
     * Stored as 0 or 1 and read back as true only for 1.
     */
    private static final String HAVE_MORE_SUB = "HAVE_MORE_SUB";
    /**
     * The member's full introduction, fetched on demand.
     */
    private static final String DETAIL = "DETAIL";

    /**
     * Created on first use by getInstance and never replaced.
     */
    private static OrganizeUserTable instance;

    private OrganizeUserTable() {
    }

    public static synchronized OrganizeUserTable getInstance() {
        if (null == instance) {
            instance = new OrganizeUserTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Both key columns are NOT NULL, and the composite key is what CONFLICT_IGNORE checks when
        // inserting.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT NOT NULL, %s INTEGER NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s TEXT, PRIMARY KEY (%s, %s))",
                TABLE_NAME, ORG_ID, USER_ID, NAME, TITLE, SUBJECT_HEAD, HAVE_MORE_SUB, DETAIL, ORG_ID, USER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Adds the members that came with the organisation's detail. Members already stored are kept
     * as they are.
     */
    public void insertOrgainzeUsers(String orgId, List<OrganizeMemberEntry> users) {
        if (users == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // One ContentValues is reused for the whole batch and cleared each pass, so no field of
        // the previous member carries over.
        ContentValues values = new ContentValues();
        for (OrganizeMemberEntry user : users) {
            values.clear();
            values.put(ORG_ID, orgId);
            values.put(USER_ID, user.getUserId());
            values.put(NAME, user.getName());
            values.put(TITLE, user.getTitle());
            values.put(SUBJECT_HEAD, user.getSubject_head());
            values.put(HAVE_MORE_SUB, user.isHaveMoreSub() ? 1 : 0);
            // A stored pair is left untouched, including its DETAIL. These inserts run outside any
            // explicit transaction, so each one stands alone.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Adds members by id. Members already stored are kept as they are.
     */
    public void insertOrgainzeUserIds(String orgId, List<Integer> userIds) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The transaction ends in finally. If the loop throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every insert of this call.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // userIds must not be null, because the for-each loop dereferences it.
            for (Integer userId : userIds) {
                values.clear();
                values.put(ORG_ID, orgId);
                values.put(USER_ID, userId);
                // Only the key is written, so name, title and head stay null and HAVE_MORE_SUB is
                // 0 until updateOrgainzeUserInfos runs.
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the name, title and introduction head of each listed member. A null list does
     * nothing.
     */
    public void updateOrgainzeUserInfos(String orgId, List<OrganizeMemberEntry> users) {
        if (users == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        for (OrganizeMemberEntry user : users) {
            values.clear();
            values.put(NAME, user.getName());
            values.put(TITLE, user.getTitle());
            values.put(SUBJECT_HEAD, user.getSubject_head());
            values.put(HAVE_MORE_SUB, user.isHaveMoreSub() ? 1 : 0);
            // A member whose pair is not stored is skipped silently, because update inserts
            // nothing; such members must be added first.
            db.update(TABLE_NAME, values, ORG_ID + " = ? and " + USER_ID + " = ?",
                    new String[]{String.valueOf(orgId), String.valueOf(user.getUserId())});
        }
    }

    public void updateOrgainzeUserDetail(String orgId, int userId, String detail) {
        ContentValues values = new ContentValues();
        values.put(DETAIL, detail);
        // Changes nothing when the member is not stored.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, ORG_ID + " = ? and " + USER_ID + " = ?",
                new String[]{String.valueOf(orgId), String.valueOf(userId)});
    }

    /**
     * The member's full introduction, or null when not fetched yet.
     */
    public String queryOrgUserDetail(String orgId, int userId) {
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? and %s = ?", DETAIL, TABLE_NAME, ORG_ID, USER_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,
                new String[]{String.valueOf(orgId), String.valueOf(userId)});
        try {
            // The same null comes back whether the member is missing or DETAIL was never set.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void queryOrgainzeIds(String orgId, List<Integer> userIds) {
        // Members are returned in rowid order, matching the order in which they were added.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? order by rowid", USER_ID, TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            while (cursor.moveToNext()) {
                userIds.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
    }

    public void queryOrgainzeMembers(String orgId, List<OrganizeMemberEntry> members) {
        String sql = String.format(Locale.getDefault(), "select %s, %s, %s, %s, %s from %s where %s = ? order by rowid",
                USER_ID, NAME, TITLE, SUBJECT_HEAD, HAVE_MORE_SUB, TABLE_NAME, ORG_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(orgId)});
        try {
            while (cursor.moveToNext()) {
                OrganizeMemberEntry member = new OrganizeMemberEntry();
                member.setUserId(cursor.getInt(0));
                member.setName(cursor.getString(1));
                member.setTitle(cursor.getString(2));
                member.setSubject_head(cursor.getString(3));
                // Any stored value other than 1 reads as false.
                member.setHaveMoreSub(1 == cursor.getInt(4));
                members.add(member);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes one member of the organisation.
     */
    public void deleteOrgainze(String orgId, int userId) {
        // Other members of the organisation are kept.
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, ORG_ID + " = ? and " + USER_ID + " = ?",
                new String[]{String.valueOf(orgId), String.valueOf(userId)});
    }

    /**
     * Removes all members of the organisation.
     */
    public void deleteOrgainzeUsers(String orgId) {
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, ORG_ID + " = ?", new String[]{String.valueOf(orgId)});
    }
}
