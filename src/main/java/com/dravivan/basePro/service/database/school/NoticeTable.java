/*
 * Stores school and class notices in one SQLite table and reads them back as NoticeEntity objects,
 * with attachments kept through NoticeAttachTable under the notice id. A single lazily created
 * instance serves all callers, and its synchronized methods share that instance's lock, so reads
 * and writes through it run one at a time. Inserts skip any notice id already present, and readers
 * rebuild entities through conventNoticeData, which reads columns by fixed position, then append
 * them to lists owned by the caller. Reading by day, counting and marking as read all select rows
 * by ranges on the stored timestamp text.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class NoticeTable implements TableProtocol{
    static final String TABLE_NAME = "NoticeTable";
    static final String SCNOTICE_NOTICE_PRIMARY_KEY = "SCNOTICE_NOTICE_PRIMARY_KEY";
    /**
     * Each *_INDEX constant is the column's position in the CREATE TABLE statement, not its place
     * in this list: scope is 8, collection number 9, receipt 10, status 11 and file id 12.
     * conventNoticeData reads select * rows by these positions, so any column added to or
     * reordered in createTable must be mirrored here.
     */
    static final int SCNOTICE_NOTICE_PRIMARY_KEY_INDEX = 0;
    static final String SCNOTICE_NOTICE_ID = "SCNOTICE_NOTICE_ID";
    static final int SCNOTICE_NOTICE_ID_INDEX = 1;
    static final String SCNOTICE_SCHOOL_ID = "SCNOTICE_SCHOOL_ID";
    static final int SCNOTICE_SCHOOL_ID_INDEX = 2;
    static final String SCNOTICE_CLASS_ID = "SCNOTICE_CLASS_ID";
    static final int SCNOTICE_CLASS_ID_INDEX = 3;
    static final String SCNOTICE_NOTICE_NAME = "SCNOTICE_NOTICE_NAME";
    static final int SCNOTICE_NOTICE_NAME_INDEX = 4;
    static final String SCNOTICE_NOTICE_CONTENT = "SCNOTICE_NOTICE_CONTENT";
    static final int SCNOTICE_NOTICE_CONTENT_INDEX = 5;
    static final String SCNOTICE_NOTICE_URL = "SCNOTICE_NOTICE_URL";
    static final int SCNOTICE_NOTICE_URL_INDEX = 6;
    static final String SCNOTICE_NOTICE_TIMESTAMP = "SCNOTICE_NOTICE_TIMESTAMP";
    static final int SCNOTICE_NOTICE_TIMESTAMP_INDEX = 7;
    static final String SCNOTICE_RECEIPT = "SCNOTICE_RECEIPT";
    static final int SCNOTICE_RECEIPT_INDEX = 10;
    static final String NOTICE_SCOPE = "NOTICE_SCOPE";
    static final int NOTICE_SCOPE_INDEX = 8;
    static final String SCNOTICE_NOTICE_STATUS = "SCNOTICE_NOTICE_STATUS";
    static final int SCNOTICE_NOTICE_STATUS_INDEX = 11;
    static final String SCNOTICE_COLLECTION_NO = "SCNOTICE_COLLECTION_NO";
    static final int SCNOTICE_COLLECTION_NO_INDEX = 9;
    static final String NOTICE_LONG_TXT_FILE_ID = "NOTICE_LONG_TXT_FILE_ID";
    static final int NOTICE_LONG_TXT_FILE_ID_INDEX = 12;


    private static NoticeTable instance;

    private NoticeTable() {

    }


    /**
     * Creates the instance on first call; because the method is synchronized, concurrent first
     * calls cannot build two instances.
     */
    public static synchronized NoticeTable getInstance(){
        if(instance == null){
            instance = new NoticeTable();
        }

        return instance;
    }


    @Override
    public void createTable(SQLiteDatabase database) {
        // The primary key is an auto-incremented integer separate from the notice id, so the
        // notice id's uniqueness rests only on the noticeExist check in insertClassNotice. Status
        // defaults to 0, the value queryCountByDay counts as unread.
        String sql = String.format(Locale.getDefault(),"CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT,%s TEXT,%s TEXT,%s TEXT,%s int ,%s TEXT,%s int,%s INTEGER default 0,%s TEXT)",
                TABLE_NAME,SCNOTICE_NOTICE_PRIMARY_KEY,
                SCNOTICE_NOTICE_ID,SCNOTICE_SCHOOL_ID,
                SCNOTICE_CLASS_ID,SCNOTICE_NOTICE_NAME,
                SCNOTICE_NOTICE_CONTENT,SCNOTICE_NOTICE_URL,
                SCNOTICE_NOTICE_TIMESTAMP,NOTICE_SCOPE,SCNOTICE_COLLECTION_NO,
                SCNOTICE_RECEIPT,SCNOTICE_NOTICE_STATUS,NOTICE_LONG_TXT_FILE_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        LogUtil.printInfo(getClass().getName(),sql);

        db.execSQL(sql);

    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // The create statement uses IF NOT EXISTS, so this only adds the table when it is missing;
        // an existing table keeps its columns and rows unchanged.
        createTable(database);
    }


    public synchronized boolean noticeExist(String noticeId){
        boolean isExist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"select * from %s where %s=?",TABLE_NAME,SCNOTICE_NOTICE_ID);

        // String.valueOf turns a null id into the text "null", so a null argument matches only
        // rows whose id is that text, never a SQL NULL id.
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(noticeId)});
        try {

            if(cursor != null){
                if(cursor.moveToFirst()){

                    do{
                        // The result is true once at least one row matches; the loop only walks
                        // past any remaining duplicates.
                        isExist = true;

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            // A failure before any row is read leaves the result false, so insertClassNotice goes
            // on to insert.
            e.printStackTrace();

        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return isExist;
    }

    /**
     * 插入班级通知
     * */
    public synchronized void insertClassNotice(NoticeEntity noticeEntity){
        // Duplicate notice ids are ignored: the stored row and its attachments stay as they are
        // and no field is updated. noticeExist takes the same reentrant monitor, so the check and
        // the insert run under one lock.
        if(noticeExist(noticeEntity.getNoticeId())){
            return;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        String sql = String.format(Locale.getDefault(),"insert into %s (%s, %s, %s,%s,%s,%s,%s,%s,%s,%s,%s,%s) values (?, ?,?,?,?,?,?,?,?,?,?,?)",TABLE_NAME,
                SCNOTICE_SCHOOL_ID,SCNOTICE_CLASS_ID,
                SCNOTICE_NOTICE_ID,SCNOTICE_NOTICE_TIMESTAMP,
                SCNOTICE_NOTICE_NAME,SCNOTICE_NOTICE_CONTENT,
                SCNOTICE_NOTICE_URL,NOTICE_SCOPE,
                SCNOTICE_RECEIPT,SCNOTICE_NOTICE_STATUS,
                SCNOTICE_COLLECTION_NO,NOTICE_LONG_TXT_FILE_ID);

        // Values follow the column list above, not the table's order; the read flag is stored in
        // the status column as 1 or 0.
        db.execSQL(sql,new Object[]{noticeEntity.getSchoolId(),noticeEntity.getClassId(),
                noticeEntity.getNoticeId(),noticeEntity.getNoticeTimestamp(),
                noticeEntity.getNoticeName(),noticeEntity.getNoticeContent(),
                noticeEntity.getNoticeLink(),noticeEntity.getScope(),
                noticeEntity.getReceipt(),noticeEntity.isRead()?1:0,
                noticeEntity.getPlayNo(),noticeEntity.getFileId()
        });

        // Attachments are stored against the notice id, the same key conventNoticeData uses to
        // load them back; a null list stores none.
        if(noticeEntity.getAttachs() != null){
            NoticeAttachTable.getInstance().insertAttachs(noticeEntity.getNoticeId(),noticeEntity.getAttachs());
        }

    }

    /**
     * 更新通知回执
     * */
    public synchronized void updateNoticeReceipted(String noticeId){

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Locale.US keeps the %d value as plain ASCII digits whatever the device locale. Every row
        // with this notice id gets receipt 2, which conventNoticeData hands back through
        // setReceipt.
        String sql = String.format(Locale.US,"update %s set %s=%d where %s=?",TABLE_NAME,SCNOTICE_RECEIPT,2,SCNOTICE_NOTICE_ID);

        db.execSQL(sql,new Object[]{String.valueOf(noticeId)});

    }

    /**
     * 加载校园通知
     * */
    public synchronized void querySchoolNotice(String schoolId,List<NoticeEntity> noticeEntities){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // School notices are rows with this school id and a null class id, newest timestamp first.
        // A row stored with both ids set is returned by neither this query nor queryClassNotice.
        String sql = String.format(Locale.getDefault(),"select * from %s where %s = ? and %s is null order by %s desc",
                TABLE_NAME,SCNOTICE_SCHOOL_ID,SCNOTICE_CLASS_ID,SCNOTICE_NOTICE_TIMESTAMP);

        LogUtil.printInfo(getClass().getName(),sql);

        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(schoolId)});

        try {

            if(cursor != null ){
                if(cursor.moveToFirst()){

                    do{
                        // Rows are appended to the caller's list, which is never cleared here; if
                        // reading fails midway, the rows added before the failure stay in the
                        // list.
                        noticeEntities.add(conventNoticeData(cursor));

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 加载班级通知
     * */
    public synchronized void queryClassNotice(String classId,List<NoticeEntity> noticeEntities){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // The mirror of querySchoolNotice: the class id must match and the school id must be null.
        String sql = String.format(Locale.getDefault(),"select * from %s where %s = ? and %s is null order by %s desc",
                TABLE_NAME,SCNOTICE_CLASS_ID,SCNOTICE_SCHOOL_ID,SCNOTICE_NOTICE_TIMESTAMP);

        LogUtil.printInfo(getClass().getName(),sql);

        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(classId)});
        try {

            if(cursor != null){
                if(cursor.moveToFirst()){

                    do{
                        noticeEntities.add(conventNoticeData(cursor));

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }


    /**
     * 加载天记录
     * */
    public synchronized void queryNoticeByDay(List<NoticeEntity> noticeEntityList,long start,long end){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The bounds are quoted text and the timestamp column is TEXT, so comparison and ordering
        // are textual. They follow numeric order only when values have the same number of digits;
        // for example '9' sorts after '10'. The range includes start and excludes end.
        String sql = String.format(Locale.getDefault(),"select * from %s where %s>='%s' and %s<'%s' order by %s desc",
                TABLE_NAME,SCNOTICE_NOTICE_TIMESTAMP, String.valueOf(start),SCNOTICE_NOTICE_TIMESTAMP,String.valueOf(end),SCNOTICE_NOTICE_TIMESTAMP);

        Cursor cursor = db.rawQuery(sql,null);
        try {

            if(cursor != null){
                if(cursor.moveToFirst()){

                    do{
                        noticeEntityList.add(conventNoticeData(cursor));

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 根据id加载通知
     * */
    public synchronized NoticeEntity queryNoticeById(String id){
        NoticeEntity noticeEntity = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"select * from %s where %s=? ",TABLE_NAME,SCNOTICE_NOTICE_ID);
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(id)});
        try {

            if(cursor != null){
                // Only the first matching row is converted; the method returns null when no row
                // matches or the read fails.
                if(cursor.moveToFirst()) {
                    noticeEntity = conventNoticeData(cursor);
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if(cursor != null){
                cursor.close();
            }
        }


        return noticeEntity;
    }

    /**
     * Builds one entity from the cursor's current row by fixed column position, so it depends on
     * select * returning all 13 columns in creation order. The read flag is true only for status
     * 1. Attachments for the notice id are added to the entity's own attachment list through
     * NoticeAttachTable.
     */
    private NoticeEntity conventNoticeData(Cursor cursor){
        NoticeEntity noticeEntity = new NoticeEntity();
        noticeEntity.setNoticeId(cursor.getString(SCNOTICE_NOTICE_ID_INDEX));
        noticeEntity.setSchoolId(cursor.getString(SCNOTICE_SCHOOL_ID_INDEX));
        noticeEntity.setClassId(cursor.getString(SCNOTICE_CLASS_ID_INDEX));
        noticeEntity.setNoticeName(cursor.getString(SCNOTICE_NOTICE_NAME_INDEX));
        noticeEntity.setNoticeContent(cursor.getString(SCNOTICE_NOTICE_CONTENT_INDEX));
        noticeEntity.setNoticeLink(cursor.getString(SCNOTICE_NOTICE_URL_INDEX));
        noticeEntity.setNoticeTimestamp(cursor.getString(SCNOTICE_NOTICE_TIMESTAMP_INDEX));
        noticeEntity.setReceipt(cursor.getInt(SCNOTICE_RECEIPT_INDEX));
        noticeEntity.setRead(cursor.getInt(SCNOTICE_NOTICE_STATUS_INDEX) == 1);
        noticeEntity.setPlayNo(cursor.getString(SCNOTICE_COLLECTION_NO_INDEX));
        noticeEntity.setFileId(cursor.getString(NOTICE_LONG_TXT_FILE_ID_INDEX));
        noticeEntity.setScope(cursor.getInt(NOTICE_SCOPE_INDEX));
        NoticeAttachTable.getInstance().queryAttachs(noticeEntity.getNoticeId(),noticeEntity.getAttachs());
        return noticeEntity;
    }

    /**
     * 更新通知读取标志
     * */
    public synchronized void updateNoticeRead(long start,long end){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Marks as read (status 1) every notice whose timestamp text falls in [start, end),
        // whatever its school or class, using the same textual comparison as queryNoticeByDay.
        String sql = String.format(Locale.US,"update %s set %s=%d where %s>='%s' and %s<'%s'",
                TABLE_NAME,SCNOTICE_NOTICE_STATUS,1,SCNOTICE_NOTICE_TIMESTAMP,String.valueOf(start),SCNOTICE_NOTICE_TIMESTAMP,String.valueOf(end));

        db.execSQL(sql);
    }

    /**
     * 按天统计记录数目
     * */
    public synchronized int queryCountByDay(String classId,long start,long end,boolean isUnRead){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql;
        // Unlike queryNoticeByDay, the end bound here is inclusive (<=). With isUnRead set, only
        // rows with status 0 are counted.
        if(isUnRead){
            sql = String.format(Locale.getDefault(),"select count(*) from %s where %s>='%s' and %s<='%s' and %s=0",
                    TABLE_NAME,SCNOTICE_NOTICE_TIMESTAMP, String.valueOf(start),SCNOTICE_NOTICE_TIMESTAMP,String.valueOf(end),SCNOTICE_NOTICE_STATUS);
        }else{
            sql = String.format(Locale.getDefault(),"select count(*) from %s where %s>='%s' and %s<='%s'",
                    TABLE_NAME,SCNOTICE_NOTICE_TIMESTAMP, String.valueOf(start),SCNOTICE_NOTICE_TIMESTAMP,String.valueOf(end));
        }


        Cursor cursor = db.rawQuery(sql,null);
        try {

            if(cursor != null){
                if(cursor.moveToFirst()) {
                    // Returning inside try still closes the cursor through finally; when there is
                    // no row or the query fails, the method falls through to return 0.
                    return cursor.getInt(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return 0;
    }
}
