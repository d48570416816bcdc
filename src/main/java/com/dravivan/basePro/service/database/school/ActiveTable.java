/*
 * Stores school activities in a SQLite table of fourteen columns and turns rows back into
 * ActiveEntity objects. insertAtive writes a summary row, replacing any row with the same ID, and
 * updateActive later fills in the detail fields and marks the row as detailed. The read methods
 * order rows by publish time, skip rows with no name, and attach files looked up through
 * Partake_Table. Read state is a 0/1 column: rows start unread, queryCountByDay can count only
 * unread rows, and updateActiveRead marks a time range or every row as read. All public methods
 * are synchronized on the single shared instance.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * [数据表模型]:活动table
 */

public class ActiveTable implements TableProtocol {

    /**
     * Each *_INDEX constant is the position of its column in the CREATE TABLE statement below, so
     * the positional reads of "select *" rows depend on these staying in the same order as that
     * statement.
     */
    private static final String ACTIVE_ID = "ACTIVE_ID";
    private static final int ACTIVE_ID_INDEX = 0;

    private static final String ACTIVE_NAME = "ACTIVE_NAME";
    private static final int ACTIVE_NAME_INDEX = 1;

    private static final String ACTIVE_SCHOOL_ID = "ACTIVE_SCHOOL_ID";
    private static final int ACTIVE_SCHOOL_ID_INDEX = 2;

    private static final String ACTIVE_CLASS_ID = "ACTIVE_CLASS_ID";
    private static final int ACTIVE_CLASS_ID_INDEX = 3;

    private static final String ACTIVE_WORD_CONTENT = "ACTIVE_WORD_CONTENT";
    private static final int ACTIVE_WORD_CONTENT_INDEX = 4;

    private static final String ACTIVE_FILEID = "ACTIVE_FILEID";
    private static final int ACTIVE_FILEID_INDEX = 5;

    private static final String ACTIVE_START_TIME = "ACTIVE_START_TIME";
    private static final int ACTIVE_START_TIME_INDEX = 6;

    private static final String ACTIVE_END_TIME = "ACTIVE_END_TIME";
    private static final int ACTIVE_END_TIME_INDEX = 7;

    private static final String ACTIVE_LINK = "ACTIVE_LINK";
    private static final int ACTIVE_LINK_INDEX = 8;

    private static final String ACTIVE_PUB_TIME = "ACTIVE_PUB_TIME";
    private static final int ACTIVE_PUB_TIME_INDEX = 9;

    /**
     * The columns from here down are package-visible and are declared as int columns, while the
     * ones above are TEXT.
     */
    static final String READ_STATUS = "READ_STATUS";
    static final int READ_STATUS_INDEX = 10;

    static final String PUBLISHER_ID = "PUBLISHER_ID";
    static final int PUBLISHER_ID_INDEX = 11;

    static final String RECEIVER_ID = "RECEIVER_ID";
    static final int RECEIVER_ID_INDEX = 12;

    /**
     * Holds 0 until updateActive stores the details and sets it to 1, and the row converters turn
     * that into the entity's need-detail flag.
     */
    static final String FLAG_DETAIL = "FLAG_DETAIL";    //是否需要详细信息
    static final int FLAG_DETAIL_INDEX = 13;

    static final String TABLE_NAME = "TB_Active_Table";
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static ActiveTable instance;

    private ActiveTable() {
    }

    public static synchronized ActiveTable getInstance() {
        if (instance == null) {
            instance = new ActiveTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Columns not named by insertAtive take their defaults: READ_STATUS, RECEIVER_ID and
        // FLAG_DETAIL get 0, and PUBLISHER_ID gets NULL.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT,%s TEXT,%s int default 0,%s int,%s int default 0,%s int default 0)"
                , TABLE_NAME
                , ACTIVE_ID
                , ACTIVE_NAME
                , ACTIVE_SCHOOL_ID
                , ACTIVE_CLASS_ID
                , ACTIVE_WORD_CONTENT
                , ACTIVE_FILEID
                , ACTIVE_START_TIME
                , ACTIVE_END_TIME
                , ACTIVE_LINK
                , ACTIVE_PUB_TIME
                , READ_STATUS
                , PUBLISHER_ID
                , RECEIVER_ID
                , FLAG_DETAIL
        );
        LogUtil.printInfo(getClass().getName(), sql);

        db.execSQL(sql);

    }

    /**
     * No migration is done, so an existing table keeps its layout and only a missing table is
     * created.
     */
    @Override
    public void updateTable(SQLiteDatabase db) {

        createTable(db);
    }

    /**
     * Replaces any existing row with the same activity ID, so inserting an activity again resets
     * its read status and detail flag to 0 and clears the detail columns.
     */
    public synchronized void insertAtive(final ActiveEntity activeEntity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
        // Uses the same db handle so the delete and the insert commit or roll back together.
        this.deleteSchool(db, activeEntity.getActiveId());
        String sql = String.format(Locale.getDefault(),
                "insert into %s ( %s, %s, %s, %s,%s,%s,%s) values (?," +
                        "?,?, ?,?,?,?)", TABLE_NAME, ACTIVE_ID, ACTIVE_SCHOOL_ID, ACTIVE_CLASS_ID,
                ACTIVE_PUB_TIME, RECEIVER_ID, ACTIVE_NAME, ACTIVE_WORD_CONTENT);
        // The values must stay in the column order of the statement above; the receiver ID is
        // bound as text and stored in an int column.
        Object[] args = {activeEntity.getActiveId(), activeEntity.getSchoolId(), activeEntity
                .getClassId(), activeEntity.getPubTime(), String.valueOf(activeEntity
                .getReceiverId()), activeEntity.getActiveName(), activeEntity.getWordContent()};
        db.execSQL(sql, args);
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Changes only an existing row with a matching ACTIVE_ID, and if none exists, the update
     * touches nothing but the attachments are still written.
     */
    public synchronized void updateActive(final ActiveEntity activeEntity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),
                "update %s set %s = ?, %s = ?, %s = ?, %s = ?, %s = ? " +
                        ", %s = ?, %s = ?,%s=? where %s = ?", TABLE_NAME, ACTIVE_NAME,
                ACTIVE_WORD_CONTENT, ACTIVE_FILEID, ACTIVE_START_TIME, ACTIVE_END_TIME,
                ACTIVE_LINK, PUBLISHER_ID, FLAG_DETAIL, ACTIVE_ID);
        // The constant 1 fills FLAG_DETAIL, so later reads report that no detail fetch is needed.
        db.execSQL(sql, new Object[]{activeEntity.getActiveName(), activeEntity.getWordContent()
                , activeEntity.getFileId(), activeEntity.getStartTime(), activeEntity.getEndTime
                (), activeEntity.getLink(), activeEntity.getPubId(), 1,
                String.valueOf(activeEntity.getActiveId())});
        // A null attachment list leaves ActiveAttachTable unchanged.
        if (activeEntity.getAttachs() != null) {
            ActiveAttachTable.getInstance().insertAttachs(activeEntity.getActiveId()
                    , activeEntity.getAttachs());
        }
    }

    /**
     * Appends every named activity, newest publish time first, to the caller's list, and on an
     * exception the rows added so far stay in the list.
     */
    public synchronized void queryActives(final List<ActiveEntity> list, int status) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s order by %s desc",
                TABLE_NAME, ACTIVE_PUB_TIME);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Inside a do-while, continue jumps to the moveToNext condition, so a
                        // skipped row does not stop the loop.
                        if (!haveData(cursor)) {
                            continue;
                        }
                        list.add(conventActiveObtainFirstAttach(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the first named row for the ID, with attachments from all its participations, or
     * null if no such row exists or reading fails.
     */
    public synchronized ActiveEntity queryActById(String actId) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
                TABLE_NAME, ACTIVE_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(actId)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        if (!haveData(cursor)) {
                            continue;
                        }
                        // The finally block still closes the cursor when this return leaves the
                        // loop.
                        return conventActiveData(cursor);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Column 1 is ACTIVE_NAME, and a null or empty name marks the row as having no usable data.
     */
    private boolean haveData(Cursor cursor) {
        String strName = cursor.getString(1);
        return !TextUtils.isEmpty(strName);
    }

    /**
     * Removes every row with this activity ID on the handle the caller passes in.
     */
    private synchronized void deleteSchool(SQLiteDatabase db, String sid) {
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?",
                TABLE_NAME, ACTIVE_ID);
        db.execSQL(sql, new Object[]{String.valueOf(sid)});
    }

    /**
     * Counts rows whose publish time lies between both bounds, including both ends, and adds
     * READ_STATUS=0 when unread is true. It returns 0 when there is no row or the query fails.
     */
    public synchronized int queryCountByDay(long startTime, long endTime, boolean unread) {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql;
        // The bounds are put into the SQL text as quoted literals, not as bound arguments.
        if (unread) {
            sql = String.format(Locale.getDefault(), "select count(*) from %s where %s>='%s' and " +
                    "%s<='%s' and %s=0", TABLE_NAME, ACTIVE_PUB_TIME, String.valueOf(startTime), ACTIVE_PUB_TIME
                    , String.valueOf(endTime), READ_STATUS);
        } else {
            sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where %s>='%s' and %s<='%s'"
                    , TABLE_NAME
                    , ACTIVE_PUB_TIME, String.valueOf(startTime)
                    , ACTIVE_PUB_TIME, String.valueOf(endTime));
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Sets READ_STATUS to 1. A startTime of -1 marks every row as read; otherwise it marks rows
     * from startTime up to but not including endTime.
     */
    public synchronized void updateActiveRead(long startTime, long endTime) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql;
        // Unlike queryCountByDay, the upper bound here is exclusive, so a row published exactly at
        // endTime keeps its status.
        if (startTime != -1) {
            sql = String.format(Locale.US, "update %s set %s=%d where %s>='%s' " +
                    "and %s<'%s'", TABLE_NAME, READ_STATUS, 1, ACTIVE_PUB_TIME, String.valueOf(startTime),
                    ACTIVE_PUB_TIME, String.valueOf(endTime));
        } else {
            sql = String.format(Locale.US, "update %s set %s=%d", TABLE_NAME,
                    READ_STATUS, 1);
        }
        db.execSQL(sql);
    }

    /**
     * Appends named activities, newest first, to the caller's list, using the same end-exclusive
     * range as updateActiveRead.
     */
    public synchronized void queryActiveByDay(final List<ActiveEntity> activeEntities, long
            timeStamp, long endTime, int role) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql;
        // A timeStamp of 0 turns off the time filter, and then endTime is ignored.
        if (timeStamp != 0) {
            sql = String.format(Locale.getDefault(), "select * from %s where %s>='%s' and %s<'%s'"
                    + " order by %s desc", TABLE_NAME, ACTIVE_PUB_TIME,
                    String.valueOf(timeStamp), ACTIVE_PUB_TIME, String.valueOf(endTime),
                    ACTIVE_PUB_TIME);
        } else {
            sql = String.format(Locale.getDefault(), "select * from %s order by %s desc",
                    TABLE_NAME, ACTIVE_PUB_TIME);
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        if (!haveData(cursor)) {
                            continue;
                        }
                        activeEntities.add(conventActiveObtainFirstAttach(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds an entity with attachments from every participation of the activity. queryActById
     * uses it.
     */
    private ActiveEntity conventActiveData(Cursor cursor) {
        ActiveEntity tmp = new ActiveEntity();
        tmp.setActiveId(cursor.getString(ACTIVE_ID_INDEX));
        tmp.setSchoolId(cursor.getString(ACTIVE_SCHOOL_ID_INDEX));
        tmp.setClassId(cursor.getString(ACTIVE_CLASS_ID_INDEX));
        tmp.setActiveName(cursor.getString(ACTIVE_NAME_INDEX));
        tmp.setWordContent(cursor.getString(ACTIVE_WORD_CONTENT_INDEX));
        tmp.setLink(cursor.getString(ACTIVE_LINK_INDEX));
        tmp.setFileId(cursor.getString(ACTIVE_FILEID_INDEX));
        tmp.setPubTime(cursor.getLong(ACTIVE_PUB_TIME_INDEX));
        tmp.setPubId(cursor.getInt(PUBLISHER_ID_INDEX));
        // The flag is inverted: a stored 0, as after insertAtive, makes needGetDetail true, and a
        // stored 1, as after updateActive, makes it false.
        boolean flagDetail = cursor.getInt(FLAG_DETAIL_INDEX) != 1;
        tmp.setNeedGetDetail(flagDetail);

        // Attachment lists from all participations are merged in the order Partake_Table returns
        // them, and participations with a null list are skipped.
        List<ActiveParticipate> activeParticipates = new ArrayList<>();
        Partake_Table.getInstance().queryActivePartake(activeParticipates, tmp.getActiveId());
        for (ActiveParticipate partake : activeParticipates) {
            List<FileParam> fileAttachs = partake.getAttachs();
            if (fileAttachs != null) {
                tmp.getAttachs().addAll(fileAttachs);
            }
        }

        return tmp;
    }

    /**
     * Fills the same fields as conventActiveData but takes attachments only from the single
     * participation that Partake_Table returns for this ID. The list queries use it.
     */
    private ActiveEntity conventActiveObtainFirstAttach(Cursor cursor) {
        ActiveEntity tmp = new ActiveEntity();
        tmp.setActiveId(cursor.getString(ACTIVE_ID_INDEX));
        tmp.setSchoolId(cursor.getString(ACTIVE_SCHOOL_ID_INDEX));
        tmp.setClassId(cursor.getString(ACTIVE_CLASS_ID_INDEX));
        tmp.setActiveName(cursor.getString(ACTIVE_NAME_INDEX));
        tmp.setWordContent(cursor.getString(ACTIVE_WORD_CONTENT_INDEX));
        tmp.setLink(cursor.getString(ACTIVE_LINK_INDEX));
        tmp.setFileId(cursor.getString(ACTIVE_FILEID_INDEX));
        tmp.setPubTime(cursor.getLong(ACTIVE_PUB_TIME_INDEX));
        tmp.setPubId(cursor.getInt(PUBLISHER_ID_INDEX));
        boolean flagDetail = cursor.getInt(FLAG_DETAIL_INDEX) != 1;
        tmp.setNeedGetDetail(flagDetail);

        // A null result leaves the entity's attachment list untouched.
        ActiveParticipate activeParticipate = Partake_Table.getInstance().queryActivePartake(tmp
                .getActiveId());
        if (activeParticipate != null) {
            List<FileParam> fileAttachs = activeParticipate.getAttachs();
            if (fileAttachs != null) {
                tmp.getAttachs().addAll(fileAttachs);
            }
        }

        return tmp;
    }

    /**
     * 获取最晚发布的活动的时间戳
     */
    public synchronized long queryMaxHomeworkTimestemp() {
        // Starts at 0, which is returned when no row can be read or the query fails.
        long hw = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select max(%s) from %s",
                ACTIVE_PUB_TIME,
                TABLE_NAME);
        // The aggregate returns one row, so the loop reads a single value.
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        hw = cursor.getLong(0);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return hw;

    }

}
