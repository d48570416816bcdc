/*
 * Stores organisation notifications in a SQLite table on DatabaseManager's shared database, with
 * one auto-numbered row per event. Events arrive as ApplyEntry objects through insertApply and are
 * always stored unread. The ack column is filled later, by updateAck for one row or by
 * updateApplyAck for every unanswered row of an organisation and user. All list reads go through
 * the private query helper, which wraps each row in a NotifyEntry holding the row id, the status
 * and a rebuilt ApplyEntry, newest first. The class is a lazily created singleton, and createTable
 * must have run on the database before the other methods can find the table.
 */
package com.dravivan.basePro.service.database.org;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Organisation notifications (applications, invitations, answers, removals), one row each, with
 * the answer given (ack) and whether the user has seen it (status 0 unread, 1 read).
 */
public class OrganizeNotifyTable implements TableProtocol {
    /**
     * Package-private, so other classes of this package can name the table.
     */
    static final String TABLE_NAME = "OrganizeNotifyTable";

    /**
     * An INTEGER PRIMARY KEY AUTOINCREMENT column, so SQLite assigns increasing ids that are not
     * reused after deletes; query uses it as the tie-breaker in its ordering.
     */
    private static final String NOTIFY_ID = "NOTIFY_ID";
    private static final String ORG_ID = "ORG_ID";
    private static final String ORG_NAME = "ORG_NAME";
    private static final String LOGO_ID = "LOGO_ID";
    private static final String USER_ID = "USER_ID";
    private static final String NICK_NAME = "NICK_NAME";
    private static final String TYPE = "TYPE";
    /**
     * Defaults to 0, and 0 is the value that queryNotAckNotify and updateApplyAck treat as not
     * answered.
     */
    private static final String ACK = "ACK";
    /**
     * Declared TEXT, so query casts it to integer before sorting.
     */
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String STATUS = "STATUS";

    /**
     * Created on first use by getInstance and never replaced.
     */
    private static OrganizeNotifyTable instance;

    private OrganizeNotifyTable() {
    }

    public static synchronized OrganizeNotifyTable getInstance() {
        if (null == instance) {
            instance = new OrganizeNotifyTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Each %s is filled by position, so a new column needs a placeholder and an argument at
        // the same place. IF NOT EXISTS leaves an existing table and its rows untouched.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER DEFAULT 0, %s TEXT, %s INTEGER DEFAULT 0)",
                TABLE_NAME, NOTIFY_ID, ORG_ID, ORG_NAME, LOGO_ID, USER_ID, NICK_NAME, TYPE, ACK, TIMESTAMP, STATUS);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Only creates the table when it is missing; it does not alter the columns of a table that
        // already exists.
        createTable(db);
    }

    /**
     * Stores the event as a new, unread notification.
     */
    public void insertApply(ApplyEntry apply) {
        // NOTIFY_ID is left out, so SQLite assigns the next id.
        ContentValues values = new ContentValues();
        values.put(ORG_ID, apply.getOrgId());
        values.put(ORG_NAME, apply.getOrgName());
        values.put(LOGO_ID, apply.getLogoId());
        values.put(USER_ID, apply.getUserId());
        values.put(NICK_NAME, apply.getNickName());
        values.put(TYPE, apply.getType());
        values.put(ACK, apply.getAck());
        values.put(TIMESTAMP, apply.getTimeStamp());
        // Every new notification starts unread, whatever status the entry carries.
        values.put(STATUS, 0);
        DatabaseManager.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Whether a notification of this type about this organisation and user is stored.
     */
    public boolean existNofify(int type, String orgId, int userId) {
        // A count query always yields one row, so the result is true exactly when at least one row
        // matches. String.valueOf turns a null orgId into the text "null", which is matched as
        // text and not as SQL NULL.
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ? and %s = ? and %s = ?", TABLE_NAME, TYPE, ORG_ID, USER_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql,
                new String[]{String.valueOf(type), String.valueOf(orgId), String.valueOf(userId)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // The cursor is closed in finally, so it is released even when reading it throws.
            cursor.close();
        }
    }

    /**
     * The notifications of this type about this organisation and user that are not answered yet.
     */
    public List<NotifyEntry> queryNotAckNotify(int type, String orgId, int userId) {
        List<NotifyEntry> list = new ArrayList<NotifyEntry>();
        // ACK = 0 keeps only rows that are still unanswered. The type and user id are bound as
        // strings, and SQLite's integer affinity on those columns lets them match.
        query(list, String.format(Locale.getDefault(), "%s = ? and %s = ? and %s = ? and %s = 0", TYPE, ORG_ID, USER_ID, ACK),
                new String[]{String.valueOf(type), String.valueOf(orgId), String.valueOf(userId)});
        return list;
    }

    /**
     * All notifications, newest first.
     */
    public void queryNotifys(List<NotifyEntry> list) {
        // The rows are appended without clearing the list first.
        query(list, null, null);
    }

    /**
     * All notifications, newest first, for the list shared with other kinds of notices.
     */
    public void queryNotifysAll(List<INotifyEntry> list) {
        // This works with a List of INotifyEntry because query accepts any list whose element type
        // is a supertype of NotifyEntry.
        query(list, null, null);
    }

    /**
     * The number of notifications with this status, e.g. 0 for the unread ones.
     */
    public int queryUnReadNotifys(int status) {
        // Returns 0 if the cursor has no first row.
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", TABLE_NAME, STATUS);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{String.valueOf(status)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the status of every notification, e.g. 1 once they have been shown.
     */
    public void updateStatus(int status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        // A null where clause changes every row in the table.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, null, null);
    }

    /**
     * Stores the answer to one notification.
     */
    public void updateAck(int notifyId, int ack) {
        ContentValues values = new ContentValues();
        values.put(ACK, ack);
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values, NOTIFY_ID + " = ?",
                new String[]{String.valueOf(notifyId)});
    }

    /**
     * Stores the answer on the notifications about this organisation and user that were not
     * answered yet.
     */
    public void updateApplyAck(String orgId, int userId, int ack) {
        ContentValues values = new ContentValues();
        values.put(ACK, ack);
        // The filter covers every TYPE of the organisation and user, and only rows whose ACK is 0
        // are changed, so answers stored earlier stay as they are.
        DatabaseManager.getInstance().getDatabase().update(TABLE_NAME, values,
                ORG_ID + " = ? and " + USER_ID + " = ? and " + ACK + " = 0",
                new String[]{String.valueOf(orgId), String.valueOf(userId)});
    }

    /**
     * Appends matching rows to list. The where and args arguments must agree: each ? in where
     * needs one entry in args, and both are null for an unfiltered read.
     */
    private void query(List<? super NotifyEntry> list, String where, String[] args) {
        // Sorting the text timestamps as text would rank "95" above "120". The integer cast ranks
        // 120 first, and rows with equal timestamps come newest insert first, by NOTIFY_ID.
        String sql = String.format(Locale.getDefault(), "select * from %s%s order by cast(%s as integer) desc, %s desc",
                TABLE_NAME, where == null ? "" : " where " + where, TIMESTAMP, NOTIFY_ID);
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Fresh objects are built for each row, so entries in the list never share state.
                ApplyEntry apply = new ApplyEntry();
                apply.setOrgId(cursor.getString(cursor.getColumnIndex(ORG_ID)));
                apply.setOrgName(cursor.getString(cursor.getColumnIndex(ORG_NAME)));
                apply.setLogoId(cursor.getString(cursor.getColumnIndex(LOGO_ID)));
                apply.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
                apply.setNickName(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
                apply.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                apply.setAck(cursor.getInt(cursor.getColumnIndex(ACK)));
                apply.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
                NotifyEntry notify = new NotifyEntry();
                notify.setId(cursor.getInt(cursor.getColumnIndex(NOTIFY_ID)));
                notify.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                notify.setApplyEntry(apply);
                list.add(notify);
            }
        } finally {
            cursor.close();
        }
    }
}
