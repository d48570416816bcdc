/*
 * Stores homework records in one SQLite table and rebuilds Homework objects from it, through a
 * single instance reached by getInstance. insertHomework replaces any rows with the same homework
 * id, and updateHomework rewrites the text and expect time. The read methods list homework for a
 * receiver or a time window, fetch one by id, and report timestamp bounds and counts. The list and
 * by-id reads fill the publisher name by falling back through UserTable, TmpUserTable and the
 * school login user, and load attachments from HomeworkAttachTable. A read flag is 0 on insert,
 * raised to 1 by updateStatus, and filtered by queryCountByDay.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 作业
 */
public class HomeworkTable implements TableProtocol {

    static final String TABLE_NAME  = "TB_HomeworkTable";

    /**
     * Positions of columns in a select * row; the values 0 through 7 follow the column order
     * declared in createTable.
     */
    private static final int HOMEWORK_ID_INDEX = 0;
    private static final int HOMEWORK_CLASS_ID_INDEX = 1;
    private static final int HOMEWORK_WORD_CONTENT_ID_INDEX = 2;
    private static final int HOMEWORK_PUBLISHER_ID_INDEX = 3;
    private static final int HOMEWORK_TIMESTAMP_INDEX = 4;
    private static final int HOMEWORK_WORD_CONTENT_INDEX = 5;
    private static final int HOMEWORK_SUBJECT_INDEX = 6;
    private static final int HOMEWORK_EXPECT_TIME_INDEX = 7;
    static final int RECEIVER_ID_INDEX = 8;
    private static final int HOMEWORK_STATUS_READ_INDEX = 7;


    private static final String HOMEWORK_ID = "HOMEWORK_ID";
    private static final String HOMEWORK_CLASS_ID = "HOMEWORK_CLASS_ID";
    private static final String HOMEWORK_WORD_CONTENT_ID = "HOMEWORK_WORD_CONTENT_ID";
    private static final String HOMEWORK_PUBLISHER_ID = "HOMEWORK_PUBLISHER_ID";
    private static final String HOMEWORK_TIMESTAMP = "HOMEWORK_TIMESTAMP";
    private static final String HOMEWORK_WORD_CONTENT = "HOMEWORK_WORD_CONTENT";
    private static final String HOMEWORK_SUBJECT = "HOMEWORK_SUBJECT";
    private static final String HOMEWORK_EXPECT_TIME = "HOMEWORK_EXPECT_TIME";
    static final String RECEIVER_ID = "RECEIVER_ID";

    /**
     * Read flag: 0 on insert through the column default, set to 1 by updateStatus, and tested by
     * queryCountByDay.
     */
    private static final String HOMEWORK_STATUS_READ = "HOMEWORK_STATUS_READ";

    private static HomeworkTable instance;

    private HomeworkTable() {

    }

    /**
     * Lazily creates the single instance and is synchronized, so two concurrent first calls cannot
     * create two objects. The public methods are synchronized on that instance, so calls through
     * it run one at a time.
     */
    public static synchronized HomeworkTable getInstance() {

        if (instance == null) {
            instance = new HomeworkTable();
        }

        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        // This column order fixes the positions a select * row has: eight TEXT columns, then the
        // read flag and the receiver id, both INTEGER with default 0. The key pairs homework id
        // with class id, so one homework id can hold one row per class.
        String sql = String.format(
                Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT,%s TEXT, %s INTEGER default 0,%s INTEGER default 0,PRIMARY KEY(%s, %s))",
                TABLE_NAME, HOMEWORK_ID, HOMEWORK_CLASS_ID, HOMEWORK_WORD_CONTENT_ID, HOMEWORK_PUBLISHER_ID,
                HOMEWORK_TIMESTAMP, HOMEWORK_WORD_CONTENT, HOMEWORK_SUBJECT,HOMEWORK_EXPECT_TIME,HOMEWORK_STATUS_READ, RECEIVER_ID,
                HOMEWORK_ID, HOMEWORK_CLASS_ID);

        LogUtil.printInfo(this.getClass().getName(), sql);

        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {

        // createTable uses IF NOT EXISTS, so an existing table is kept as it is and no columns are
        // added or changed on upgrade.
        createTable(db);
    }


    public synchronized void insertHomework(Homework homework){

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();

        // Deleting by homework id alone, before the insert, removes that id's row for every class,
        // so a repeated insert replaces the old data instead of hitting the primary key. It also
        // resets the read flag, because the insert below leaves that column at its default 0.
        String sql = String.format(Locale.getDefault(),
                "delete from %s where %s=?", TABLE_NAME, HOMEWORK_ID);

        sqLiteDatabase.execSQL(sql, new Object[]{homework.getHomeworkId()});

        // Locale.US keeps the two %d values, publisher id and expect time, in ASCII digits. The
        // other six values are bound in placeholder order: id, class id, timestamp, content,
        // subject, receiver id. The word content id column is not written and stays null.
        sql = String.format(Locale.US,
                "insert into %s ( %s, %s, %s, %s,%s,%s,%s,%s) values (?,?,?, %d,?,?,%d,?)",
                TABLE_NAME,HOMEWORK_ID,HOMEWORK_CLASS_ID,HOMEWORK_TIMESTAMP,HOMEWORK_PUBLISHER_ID,HOMEWORK_WORD_CONTENT,HOMEWORK_SUBJECT,HOMEWORK_EXPECT_TIME,RECEIVER_ID,
                homework.getPublisherId(),homework.getExpectTime());

        sqLiteDatabase.execSQL(sql,new Object[]{homework.getHomeworkId(),homework.getClassId(),homework.getPublishTimestamp(),
                homework.getWordContent(),homework.getSubject(),homework.getReceiverId()});

        // Attachments are stored after the row, under the same homework id.
        HomeworkAttachTable.getInstance().insertAttachs(homework.getHomeworkId(), homework.getAttachs());

    }

    /**
     * The own nick of the school login report when the publisher is this user, who is in neither
     * user table; else the id as digits.
     */
    private static String selfNickOrId(int publisherId) {
        // The school user report is queried again on every call, once for each row whose publisher
        // is found in neither user table.
        SchoolUser self = SchoolUserTable.getInstance().queryUserInfo();
        return self != null && self.getUserId() == publisherId ? self.getNickName() : String.valueOf(publisherId);
    }

    public synchronized void updateHomework(Homework homework){
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        // Only word content and expect time change, on every row with this homework id. Class,
        // publisher, timestamp, receiver and read flag stay as stored.
        String sql = String.format(Locale.getDefault(),
                "update %s set %s = ?,%s=? where %s = ?",
                TABLE_NAME,HOMEWORK_WORD_CONTENT,HOMEWORK_EXPECT_TIME,HOMEWORK_ID);
        sqLiteDatabase.execSQL(sql,new Object[]{homework.getWordContent(),homework.getExpectTime(),homework.getHomeworkId()});

        // A null attachment list leaves the stored attachments untouched; a non-null list, even an
        // empty one, goes to insertAttachs.
        if(homework.getAttachs() != null) {
            HomeworkAttachTable.getInstance().insertAttachs(homework.getHomeworkId(), homework.getAttachs());
        }

    }

    public synchronized void queryHomework(List<Homework> homeworks, int receiverId){

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        // The receiver id is formatted into the SQL with Locale.US. Rows come newest first by
        // timestamp, which as a TEXT column sorts as text, so digit strings of the same length
        // sort numerically.
        String sql = String.format(Locale.US,"select * from %s where %s =%d order by %s desc"
                ,TABLE_NAME,RECEIVER_ID,receiverId,HOMEWORK_TIMESTAMP);
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);

        if(cursor != null) {

            try {
                // Rows are appended to the caller's list without clearing it first; an empty
                // result leaves the list as it was.
                if (cursor.moveToFirst()) {
                    do {

                        Homework homework = new Homework();
                        homework.setClassId(cursor.getString(HOMEWORK_CLASS_ID_INDEX));
                        homework.setHomeworkId(cursor.getString(HOMEWORK_ID_INDEX));
                        homework.setWordContent(cursor.getString(HOMEWORK_WORD_CONTENT_INDEX));
                        homework .setPublisherId(cursor.getInt(HOMEWORK_PUBLISHER_ID_INDEX));

                        String userNick = UserTable.getInstance().queryUserNick(homework.getPublisherId());
                        // The publisher name falls back from UserTable to TmpUserTable, and then
                        // to the own school nick or the publisher id as digits. For example,
                        // another publisher 1024 with no nick in either table is shown as "1024".
                        if(TextUtils.isEmpty(userNick)) {
                            userNick = TmpUserTable.getInstance().queryUserNick(homework.getPublisherId());
                            if(TextUtils.isEmpty(userNick)){
                                userNick = selfNickOrId(homework.getPublisherId());
                            }
                        }

                        homework.setPublisherName(userNick);
                        homework.setSubject(cursor.getString(HOMEWORK_SUBJECT_INDEX));
                        homework.setExpectTime(cursor.getInt(HOMEWORK_EXPECT_TIME_INDEX));


                        homework.setPublisherName(userNick);
                        homework .setPublishTimestamp(cursor.getString(HOMEWORK_TIMESTAMP_INDEX));
                        // The receiver id comes from the argument rather than the cursor, since
                        // the where clause matched every row to it.
                        homework.setReceiverId(receiverId);
                        homework.setAttachs(new ArrayList<>());
                        // Each homework gets a fresh list, which queryAttachs fills in place.
                        HomeworkAttachTable.getInstance().queryAttachs(homework.getHomeworkId(), homework.getAttachs());
                        homeworks.add(homework);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // An exception ends the loop, but homework already added stays in the caller's
                // list; the finally block still closes the cursor.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public synchronized List<String> queryEmptyHomeworks() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Every row is read and the empty check runs in Java, because whether a homework has
        // attachments is held by HomeworkAttachTable.
        String sql = String.format(Locale.getDefault(),"select %s,%s from %s", HOMEWORK_ID,HOMEWORK_WORD_CONTENT,TABLE_NAME);
        Cursor cursor = db.rawQuery(sql,null);

        List<String> homeworkIds = null;

        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    // The list is created only once a first row exists, so an empty table or a
                    // null cursor makes the method return null rather than an empty list.
                    homeworkIds = new ArrayList<>();
                    do {

                        String homeworkId = cursor.getString(0);
                        String text = cursor.getString(1);

                        // A homework counts as empty when its text is null or "" and
                        // HomeworkAttachTable reports no attachments. For example, an id with
                        // blank text but one attachment is not returned.
                        if(TextUtils.isEmpty(text)){

                            boolean hasAttach = HomeworkAttachTable.getInstance().hasAttachs(homeworkId);
                            if(!hasAttach){
                                homeworkIds.add(homeworkId);
                            }
                        }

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

        return homeworkIds;

    }

    /**
     * 查询某天的作业列表
     * @param homeworks
     * @param startTime
     * @param endTime
     */
    public synchronized void queryHomeworkByDay(List<Homework> homeworks,long startTime,long endTime){

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        // Both bounds are quoted strings compared as text against the TEXT timestamp column,
        // giving start <= timestamp < end. For example, start 1000 and end 2000 take "1000" and
        // "1500" but not "2000".
        String sql = String.format(Locale.getDefault(),"select * from %s where %s>='%s' and %s<'%s' order by %s desc"
                ,TABLE_NAME,HOMEWORK_TIMESTAMP,String.valueOf(startTime),HOMEWORK_TIMESTAMP,String.valueOf(endTime),HOMEWORK_TIMESTAMP);
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);

        if(cursor != null) {

            try {

                if (cursor.moveToFirst()) {

                    do {

                        Homework homework = new Homework();
                        homework.setClassId(cursor.getString(HOMEWORK_CLASS_ID_INDEX));
                        homework.setHomeworkId(cursor.getString(HOMEWORK_ID_INDEX));
                        homework.setWordContent(cursor.getString(HOMEWORK_WORD_CONTENT_INDEX));
                        homework.setPublisherId(cursor.getInt(HOMEWORK_PUBLISHER_ID_INDEX));

                        String userNick = UserTable.getInstance().queryUserNick(homework.getPublisherId());
                        if(TextUtils.isEmpty(userNick)) {
                            userNick = TmpUserTable.getInstance().queryUserNick(homework.getPublisherId());
                            if(TextUtils.isEmpty(userNick)){
                                userNick = selfNickOrId(homework.getPublisherId());
                            }
                        }

                        homework.setPublisherName(userNick);
                        homework.setSubject(cursor.getString(HOMEWORK_SUBJECT_INDEX));
                        homework.setExpectTime(cursor.getInt(HOMEWORK_EXPECT_TIME_INDEX));

                        homework.setPublisherName(userNick);
                        homework.setPublishTimestamp(cursor.getString(HOMEWORK_TIMESTAMP_INDEX));
                        homework.setAttachs(new ArrayList<>());
                        HomeworkAttachTable.getInstance().queryAttachs(homework.getHomeworkId(), homework.getAttachs());

                        // Besides the fields queryHomework sets, each homework here also gets its
                        // unread comment count and class name. The receiver id is not set.
                        int unReadCount = HomeworkCommentTable.getInstance().queryUnReadCountByDay(homework.getHomeworkId());
                        homework.setUnReadCommentCount(unReadCount);

                        String className = ClassTable.getInstance().queryClasseNameById(homework.getClassId());
                        homework.setClassName(className);

                        homeworks.add(homework);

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

    public synchronized Homework queryHomeworkById(String homeworksId){

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"select * from %s where %s = ?"
                ,TABLE_NAME,HOMEWORK_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(homeworksId)});
        // Stays null when no row matches or the query fails before the first row.
        Homework homework = null;
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // If the id has rows for more than one class, each pass builds a new homework
                    // over the last one, so the last row the cursor gives is returned.
                    do {

                        homework = new Homework();
                        homework.setClassId(cursor.getString(HOMEWORK_CLASS_ID_INDEX));
                        homework.setHomeworkId(cursor.getString(HOMEWORK_ID_INDEX));
                        homework.setWordContent(cursor.getString(HOMEWORK_WORD_CONTENT_INDEX));
                        homework .setPublisherId(cursor.getInt(HOMEWORK_PUBLISHER_ID_INDEX));
                        String userNick = UserTable.getInstance().queryUserNick(homework.getPublisherId());
                        if(TextUtils.isEmpty(userNick)) {
                            userNick = TmpUserTable.getInstance().queryUserNick(homework.getPublisherId());
                            if(TextUtils.isEmpty(userNick)){
                                userNick = selfNickOrId(homework.getPublisherId());
                            }
                        }
                        homework.setPublisherName(userNick);
                        homework .setPublishTimestamp(cursor.getString(HOMEWORK_TIMESTAMP_INDEX));
                        homework.setSubject(cursor.getString(HOMEWORK_SUBJECT_INDEX));

                        homework.setExpectTime(cursor.getInt(HOMEWORK_EXPECT_TIME_INDEX));

                        homework.setAttachs(new ArrayList<>());
                        HomeworkAttachTable.getInstance().queryAttachs(homework.getHomeworkId(), homework.getAttachs());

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

        return homework;
    }

    /**
     * Returns the largest stored timestamp as a long, or 0 if the query fails. max runs over the
     * TEXT column, so it picks the largest value by text order.
     */
    public synchronized long queryMaxHomeworkTimestemp(){

        long timestemp = 0;

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"select max(%s) from %s"
                ,HOMEWORK_TIMESTAMP,TABLE_NAME);
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);

        if(cursor != null) {
            try {

                if (cursor.moveToFirst()) {

                    do {

                        // The aggregate yields a single row, so this loop runs once.
                        timestemp = cursor.getLong(0);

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

        return timestemp;
    }


    /**
     * Returns the smallest timestamp for one receiver as the stored string. With no matching rows,
     * min gives NULL and getString returns null, the same result as a failed query.
     */
    public synchronized String queryMInHomeworkTimestemp(String receiverId){

        String timestemp = null;

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"select min(%s) from %s where %s = ?"
                ,HOMEWORK_TIMESTAMP,TABLE_NAME,RECEIVER_ID);
        // Here the receiver id is bound as a parameter, while queryHomework formats it into the
        // SQL.
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(receiverId)});

        if(cursor != null) {
            try {

                if (cursor.moveToFirst()) {

                    do {

                        timestemp = cursor.getString(0);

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

        return timestemp;
    }

    /**
     * 按时间查询作业条数
     * @param startTime
     * @param endTime
     */
    public synchronized int queryCountByDay(String classId,long startTime,long endTime,boolean isUnRead){
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql;
        // The end bound is inclusive here, where queryHomeworkByDay excludes it. With isUnRead,
        // only rows whose read flag is still 0 are counted.
        if(isUnRead) {
             sql = String.format(Locale.getDefault(), "select count(*) from %s where %s>='%s' and %s<='%s' and %s=0"
                    , TABLE_NAME, HOMEWORK_TIMESTAMP, String.valueOf(startTime), HOMEWORK_TIMESTAMP, String.valueOf(endTime),HOMEWORK_STATUS_READ);
        }else {
             sql = String.format(Locale.getDefault(), "select count(*) from %s where %s>='%s' and %s<='%s'"
                    , TABLE_NAME, HOMEWORK_TIMESTAMP, String.valueOf(startTime), HOMEWORK_TIMESTAMP, String.valueOf(endTime));
        }
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);

        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed. A null cursor or an exception gives 0.
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return 0;
    }

    public synchronized void updateStatus(long startTime,long endTime){

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql;
        // A startTime of -1 marks every row as read and ignores endTime. Otherwise only rows with
        // start <= timestamp < end are set to 1, using the same text comparison as
        // queryHomeworkByDay.
        if(startTime != -1) {
             sql = String.format(Locale.US,"update %s set %s=%d where %s>='%s' and %s<'%s'"
                    ,TABLE_NAME,HOMEWORK_STATUS_READ,1,HOMEWORK_TIMESTAMP,String.valueOf(startTime),HOMEWORK_TIMESTAMP,String.valueOf(endTime));
        }else{
             sql = String.format(Locale.US,"update %s set %s=%d"
                    ,TABLE_NAME,HOMEWORK_STATUS_READ,1);
        }
        sqLiteDatabase.execSQL(sql);
    }
}
