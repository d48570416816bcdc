/*
 * Records which users praised each circle post, one row per post and user, in the database from
 * DatabaseManager.getDatabase. ShareTable keeps a post's praises in step through replaceParises
 * when it stores the post and reads them back through queryParises when it converts a row;
 * insertParise and deleteParise change single praises.
 */
package com.dravivan.basePro.service.database.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Who praised which circle post: one row per post and user.
 */
public class SharePariseTable implements TableProtocol {
    static final String TABLE_NAME = "SharePariseTable";

    private static final String SHARE_ID = "SHARE_ID";
    private static final String USER_ID = "USER_ID";

    private static SharePariseTable instance;

    private SharePariseTable() {
    }

    public static synchronized SharePariseTable getInstance() {
        if (null == instance) {
            instance = new SharePariseTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The composite key (SHARE_ID, USER_ID) lets each user praise a post once; both columns
        // are NOT NULL.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT NOT NULL, %s INTEGER NOT NULL, PRIMARY KEY (%s, %s))",
                TABLE_NAME, SHARE_ID, USER_ID, SHARE_ID, USER_ID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * A praise already stored is kept as it is.
     */
    public void insertParise(String shareId, int userId) {
        ContentValues values = new ContentValues();
        values.put(SHARE_ID, shareId);
        values.put(USER_ID, userId);
        // CONFLICT_IGNORE skips the insert when the pair already exists instead of failing.
        DatabaseManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteParise(String shareId, int userId) {
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, SHARE_ID + " = ? and " + USER_ID + " = ?",
                new String[]{String.valueOf(shareId), String.valueOf(userId)});
    }

    /**
     * Replaces the post's praises with parises.
     */
    public void replaceParises(String shareId, List<Parise> parises) {
        // Opens no transaction of its own, so the delete and the inserts are separate writes
        // unless the caller has one open, as ShareTable.insertShares does. A null list only clears
        // the post's praises, and a user listed twice ends up with one row.
        DatabaseManager.getInstance().getDatabase().delete(TABLE_NAME, SHARE_ID + " = ?",
                new String[]{String.valueOf(shareId)});
        if (parises != null) {
            for (Parise parise : parises) {
                insertParise(shareId, parise.getUserId());
            }
        }
    }

    public void queryParises(String shareId, List<Parise> parises) {
        // Ordering by rowid returns praises in insertion order, which after replaceParises is the
        // order of the list it was given. Results are appended to parises without clearing it.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? order by rowid", USER_ID, TABLE_NAME, SHARE_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            while (cursor.moveToNext()) {
                parises.add(new Parise(shareId, cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
    }
}
