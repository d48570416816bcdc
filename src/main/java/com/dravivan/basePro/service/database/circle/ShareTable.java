/*
 * Caches circle posts in the database from DatabaseManager.getDatabase, keyed by post id and the
 * list type the post was loaded for, so one post can have a row in several lists. insertShare
 * writes the post row by update-then-insert and hands its attachments to ShareAttachTable and its
 * praises to SharePariseTable; insertShares wraps a page of such writes in one transaction.
 * queryShares pages through one list by SHARE_INDEX, and convertShare rebuilds each row together
 * with its attachments and praises. The single-column updates match on post id alone, so they
 * change the post's row in every list type.
 */
package com.dravivan.basePro.service.database.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Circle posts, one row per post id and list type they were loaded for. Attachments are kept
 * in ShareAttachTable and praises in SharePariseTable.
 */
public class ShareTable implements TableProtocol {
    static final String TABLE_NAME = "ShareTable";

    private static final String SHARE_ID = "SHARE_ID";
    private static final String SHARE_TYPE = "SHARE_TYPE";
    private static final String SHARE_INDEX = "SHARE_INDEX";
    private static final String SPONSOR_USER_ID = "SPONSOR_USER_ID";
    private static final String SPONSOR_TIME = "SPONSOR_TIME";
    private static final String TITLE = "TITLE";
    private static final String P_CONTENT = "P_CONTENT";
    private static final String F_CONTENT = "F_CONTENT";
    private static final String LINK = "LINK";
    private static final String FROM_TYPE = "FROM_TYPE";
    private static final String FROM_NO = "FROM_NO";
    private static final String FROM_NAME = "FROM_NAME";
    private static final String LOGO = "LOGO";
    private static final String FORWARD_TITLE = "FORWARD_TITLE";
    private static final String SRC_CONTENT_ID = "SRC_CONTENT_ID";
    private static final String PARISE_COUNT = "PARISE_COUNT";
    private static final String COLLECTED = "COLLECTED";
    private static final String READ_STATUS = "READ_STATUS";
    private static final String FLAG_CONTENT = "FLAG_CONTENT";
    private static final String FLAG_DELETE = "FLAG_DELETE";
    private static final String FLAG_PARISEME = "FLAG_PARISEME";
    private static final String COMMENT_MAX_INDEX = "COMMENT_MAX_INDEX";

    private static ShareTable instance;

    private ShareTable() {
    }

    public static synchronized ShareTable getInstance() {
        if (null == instance) {
            instance = new ShareTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The key is (SHARE_ID, SHARE_TYPE); the seven counter and flag columns from PARISE_COUNT
        // to COMMENT_MAX_INDEX default to 0.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, "
                        + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, "
                        + "%s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, PRIMARY KEY (%s, %s))",
                TABLE_NAME, SHARE_ID, SHARE_TYPE, SHARE_INDEX, SPONSOR_USER_ID, SPONSOR_TIME,
                TITLE, P_CONTENT, F_CONTENT, LINK, FROM_TYPE, FROM_NO, FROM_NAME, LOGO, FORWARD_TITLE, SRC_CONTENT_ID,
                PARISE_COUNT, COLLECTED, READ_STATUS, FLAG_CONTENT, FLAG_DELETE, FLAG_PARISEME, COMMENT_MAX_INDEX, SHARE_ID, SHARE_TYPE);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table and its columns unchanged.
        createTable(db);
    }

    public boolean exist(String shareId) {
        // Matches the post id under any list type.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                String.format(Locale.getDefault(), "select 1 from %s where %s = ?", TABLE_NAME, SHARE_ID),
                new String[]{String.valueOf(shareId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the post for list type, with its attachments and praises. A post already stored for
     * that type is updated; its fetched body is kept when the new copy carries none.
     */
    public void insertShare(ShareCircleEntity share, int type) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(SHARE_ID, share.getCircleId());
        values.put(SHARE_TYPE, type);
        values.put(SHARE_INDEX, share.getIndex());
        values.put(SPONSOR_USER_ID, share.getSponsorUserId());
        values.put(SPONSOR_TIME, share.getSponsorTime());
        values.put(TITLE, share.getTitle());
        values.put(F_CONTENT, share.getfContnet());
        values.put(LINK, share.getLink());
        values.put(FROM_TYPE, share.getFrom());
        values.put(FROM_NO, share.getFromNo());
        values.put(FROM_NAME, share.getFromName());
        values.put(LOGO, share.getLogo());
        values.put(FORWARD_TITLE, share.getForwardTitle());
        values.put(SRC_CONTENT_ID, share.getSrcContentId());
        values.put(PARISE_COUNT, share.getzCount());
        // ContentValues stores the boolean as 1 or 0, which convertShare reads back with getInt.
        values.put(COLLECTED, share.isCollected());
        values.put(READ_STATUS, share.getReadStatus());
        values.put(FLAG_CONTENT, share.getFlagContent());
        values.put(FLAG_DELETE, share.getFlagDelete());
        values.put(FLAG_PARISEME, share.getFlagPariseme());
        values.put(COMMENT_MAX_INDEX, share.getCommentMaxIndex());
        // P_CONTENT is put only when this copy has a body: an update then leaves the stored body
        // untouched, and a fresh insert leaves the column null until updateContent fills it.
        boolean hasContent = !TextUtils.isEmpty(share.getpContent());
        if (hasContent) {
            values.put(P_CONTENT, share.getpContent());
        }
        // update returns the number of rows changed; 0 means no row exists for this id and type,
        // so the row is inserted instead. The where clause names the type, so the post's rows
        // under other list types keep their values.
        if (db.update(TABLE_NAME, values, SHARE_ID + " = ? and " + SHARE_TYPE + " = ?",
                new String[]{share.getCircleId(), String.valueOf(type)}) == 0) {
            db.insert(TABLE_NAME, null, values);
        }
        // Attachments and praises are keyed by post id alone, so every list type of the post
        // shares them; replaceParises drops the stored praises before adding the new ones.
        ShareAttachTable.getInstance().insertAttachs(share.getCircleId(), share.getAttaths());
        SharePariseTable.getInstance().replaceParises(share.getCircleId(), share.getParises());
    }

    /**
     * Stores a refreshed page in one transaction.
     */
    public void insertShares(List<ShareCircleEntity> shares, int type) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // If any post throws, setTransactionSuccessful is never reached and endTransaction rolls
        // the whole page back.
        db.beginTransaction();
        try {
            for (ShareCircleEntity share : shares) {
                insertShare(share, type);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds up to count posts of list type to shares: with up false those below startIndex, newest
     * first; with up true those above startIndex, oldest first. Integer.MAX_VALUE with up false
     * reads the newest page. Deleted posts are included (they keep their index). userId is the
     * owner of the list: the list of one user's posts (type 2) holds only the posts userId sponsored.
     */
    public void queryShares(List<IIndexBean> shares, int userId, int type, int startIndex, boolean up, int count) {
        // The clause (SHARE_TYPE <> 2 or SPONSOR_USER_ID = ?) ignores userId for every type but 2.
        // Example: type 2, userId 7, startIndex Integer.MAX_VALUE, up false, count 10 reads rows
        // of user 7 with SHARE_INDEX below 2147483647, highest first, at most ten. Locale.US keeps
        // count in ASCII digits, and the INTEGER affinity of SHARE_INDEX makes SQLite compare the
        // bound text as a number.
        String sql = String.format(Locale.US, "select * from %s where %s = ? and (%s <> 2 or %s = ?) and %s %s ? order by %s %s limit %d",
                TABLE_NAME, SHARE_TYPE, SHARE_TYPE, SPONSOR_USER_ID, SHARE_INDEX, up ? ">" : "<", SHARE_INDEX, up ? "asc" : "desc", count);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,
                new String[]{String.valueOf(type), String.valueOf(userId), String.valueOf(startIndex)});
        try {
            // Appended to shares without clearing it; each row costs two more queries inside
            // convertShare.
            while (cursor.moveToNext()) {
                shares.add(convertShare(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when the post is not stored.
     */
    public ShareCircleEntity queryShareById(String shareId) {
        // A post stored under several list types has one row for each; the first row the query
        // returns is the one read.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", TABLE_NAME, SHARE_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            return cursor.moveToFirst() ? convertShare(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public int queryMaxCommnentIndex(String shareId) {
        // 0 comes back both for a stored 0 and for a post that is not stored.
        return queryInt(COMMENT_MAX_INDEX, shareId);
    }

    public void updateMaxCommnentIndex(String shareId, int index) {
        updateColumn(shareId, COMMENT_MAX_INDEX, index);
    }

    public int queryPariseCount(String shareId) {
        return queryInt(PARISE_COUNT, shareId);
    }

    public void updatePariseCount(String shareId, int count) {
        updateColumn(shareId, PARISE_COUNT, count);
    }

    public void updateFlagDelete(String shareId, int flag) {
        updateColumn(shareId, FLAG_DELETE, flag);
    }

    public void updateFlagPariseme(String shareId, int flag) {
        updateColumn(shareId, FLAG_PARISEME, flag);
    }

    /**
     * Stores the post's body, fetched on its own.
     */
    public void updateContent(String shareId, String content) {
        ContentValues values = new ContentValues();
        // Unlike insertShare, this matches the post id alone, so the body is written into the
        // post's row under every list type.
        values.put(P_CONTENT, content);
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, SHARE_ID + " = ?",
                new String[]{String.valueOf(shareId)});
    }

    private void updateColumn(String shareId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // A post id with no row changes nothing; no row is inserted.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, SHARE_ID + " = ?",
                new String[]{String.valueOf(shareId)});
    }

    /**
     * 0 when the post is not stored.
     */
    private int queryInt(String column, String shareId) {
        // When the post has rows under several list types, the value comes from whichever row the
        // query returns first.
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", column, TABLE_NAME, SHARE_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(shareId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads a "select *" row, with its attachments and praises.
     */
    private ShareCircleEntity convertShare(Cursor cursor) {
        ShareCircleEntity share = new ShareCircleEntity();
        // SHARE_TYPE is not copied into the entity; columns are found by name, so the order of
        // "select *" does not matter.
        share.setCircleId(cursor.getString(cursor.getColumnIndex(SHARE_ID)));
        share.setShareIndex(cursor.getInt(cursor.getColumnIndex(SHARE_INDEX)));
        share.setSponsorUserId(cursor.getInt(cursor.getColumnIndex(SPONSOR_USER_ID)));
        share.setSponsorTime(cursor.getLong(cursor.getColumnIndex(SPONSOR_TIME)));
        share.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        share.setpContent(cursor.getString(cursor.getColumnIndex(P_CONTENT)));
        share.setfContnet(cursor.getString(cursor.getColumnIndex(F_CONTENT)));
        share.setLink(cursor.getString(cursor.getColumnIndex(LINK)));
        share.setFrom(cursor.getInt(cursor.getColumnIndex(FROM_TYPE)));
        share.setFromNo(cursor.getString(cursor.getColumnIndex(FROM_NO)));
        share.setFromName(cursor.getString(cursor.getColumnIndex(FROM_NAME)));
        share.setLogo(cursor.getString(cursor.getColumnIndex(LOGO)));
        share.setForwardTitle(cursor.getString(cursor.getColumnIndex(FORWARD_TITLE)));
        share.setSrcContentId(cursor.getString(cursor.getColumnIndex(SRC_CONTENT_ID)));
        share.setzCount(cursor.getInt(cursor.getColumnIndex(PARISE_COUNT)));
        share.setCollected(cursor.getInt(cursor.getColumnIndex(COLLECTED)));
        share.setReadStatus(cursor.getInt(cursor.getColumnIndex(READ_STATUS)));
        share.setFlagContent(cursor.getInt(cursor.getColumnIndex(FLAG_CONTENT)));
        share.setFlagDelete(cursor.getInt(cursor.getColumnIndex(FLAG_DELETE)));
        share.setFlagPariseme(cursor.getInt(cursor.getColumnIndex(FLAG_PARISEME)));
        share.setCommentMaxIndex(cursor.getInt(cursor.getColumnIndex(COMMENT_MAX_INDEX)));
        // These two calls run one query each and fill the entity's attachment and praise lists in
        // place.
        ShareAttachTable.getInstance().queryAttachs(share.getCircleId(), share.getAttaths());
        SharePariseTable.getInstance().queryParises(share.getCircleId(), share.getParises());
        return share;
    }
}
