/*
 * Keeps the user's group chats in a table keyed by the group id text. insertGroup writes with
 * replace on conflict, so storing a known id swaps in the whole new row. queryGroupEntry and
 * queryGroups map rows back through readGroup, which reads by index constants that follow
 * createTable's column order. groupExist is a lookup of the full row.
 */
package com.dravivan.basePro.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.entity.GroupEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * The group chats this user belongs to, one row per group id. Inserting a known group replaces
 * its row.
 */
public class GroupTable implements TableProtocol {
    static final String TABLE_NAME = "GroupTable";

    private static final String GROUP_ID = "GROUP_ID";
    private static final String GROUP_NAME = "GROUP_NAME";
    private static final String SPONSOR_ID = "SPONSOR_ID";
    private static final String SPONSOR_NAME = "SPONSOR_NAME";
    private static final String TMP = "TMP";

    /**
     * Indexes follow the column order in createTable.
     */
    private static final int GROUP_ID_INDEX = 0;
    private static final int GROUP_NAME_INDEX = 1;
    private static final int SPONSOR_ID_INDEX = 2;
    private static final int SPONSOR_NAME_INDEX = 3;
    private static final int TMP_INDEX = 4;

    private static GroupTable instance;

    private GroupTable() {
    }

    public static synchronized GroupTable getInstance() {
        if (instance == null) {
            instance = new GroupTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // GROUP_ID is TEXT and the primary key, which is what lets insertWithOnConflict find an
        // earlier row of the same group.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT PRIMARY KEY NOT NULL, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT 0)",
                TABLE_NAME, GROUP_ID, GROUP_NAME, SPONSOR_ID, SPONSOR_NAME, TMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    public void insertGroup(GroupEntity group) {
        // Unpacks the entity into the column values of the other overload.
        insertGroup(group.getGroupId(), group.getGroupName(), group.getSponsorId(),
                group.getSponsorName(), group.isTmp());
    }

    public void insertGroup(String groupId, String groupName, int sponsorId,
            String sponsorName, boolean tmp) {
        ContentValues values = new ContentValues();
        values.put(GROUP_ID, groupId);
        values.put(GROUP_NAME, groupName);
        values.put(SPONSOR_ID, sponsorId);
        values.put(SPONSOR_NAME, sponsorName);
        // The tmp flag is stored as 1 or 0, and readGroup turns 1 back into true.
        values.put(TMP, tmp ? 1 : 0);
        // CONFLICT_REPLACE deletes the stored row with this group id and inserts the new one, so
        // every column comes from this call and none is merged from the old row.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delGroupById(String groupId) {
        // Removes the group's row; an unknown id deletes nothing.
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, GROUP_ID + " = ?",
                new String[] {String.valueOf(groupId)});
    }

    public boolean groupExist(String groupId) {
        // Reads the whole row only to test for it; null from queryGroupEntry means false.
        return queryGroupEntry(groupId) != null;
    }

    /**
     * Returns null when the group is not stored.
     */
    public GroupEntity queryGroupEntry(String groupId) {
        GroupEntity group = null;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
                TABLE_NAME, GROUP_ID);
        // A primary key match gives at most one row, so moveToFirst either picks it or finds none.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,
                new String[] {String.valueOf(groupId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                group = readGroup(cursor);
            }
            cursor.close();
        }
        return group;
    }

    /**
     * Appends every group, ordered by name.
     */
    public void queryGroups(List<GroupEntity> groups) {
        // Ordered by GROUP_NAME ascending under SQLite's default binary text comparison, so
        // upper-case names sort before lower-case ones.
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s asc",
                TABLE_NAME, GROUP_NAME);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                groups.add(readGroup(cursor));
            }
            cursor.close();
        }
    }

    private GroupEntity readGroup(Cursor cursor) {
        // Fields are read by position, which requires a cursor from select * on this table.
        GroupEntity group = new GroupEntity();
        group.setGroupId(cursor.getString(GROUP_ID_INDEX));
        group.setGroupName(cursor.getString(GROUP_NAME_INDEX));
        group.setSponsorId(cursor.getInt(SPONSOR_ID_INDEX));
        group.setSponsorName(cursor.getString(SPONSOR_NAME_INDEX));
        group.setTmp(cursor.getInt(TMP_INDEX) == 1);
        return group;
    }
}
