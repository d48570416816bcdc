/*
 * Stores file attachments for notices in a local SQLite table, keyed by notice id through a lazily
 * created singleton. A write replaces a notice's attachment set: the notice's existing rows are
 * deleted, then each given attachment is inserted as a new row with an autoincremented id. A read
 * appends the notice's stored attachments to a list the caller supplies. The insert, query and
 * delete methods are synchronized on the instance, so calls to them from different threads run one
 * at a time.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

//家校通通知
public class NoticeAttachTable implements TableProtocol {

    static final String TABLE_NAME = "NoticeAttachTable";
    private static NoticeAttachTable instance;

    private NoticeAttachTable() {

    }

    public static synchronized NoticeAttachTable getInstance() {
        if (null == instance) {
            instance = new NoticeAttachTable();
        }

        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase database) {

        // NOTICE_ATTACH_ID is filled by AUTOINCREMENT and is never set on insert. File id and file
        // type are NOT NULL, so an attachment with a null file id violates the constraint when
        // inserted.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER, %s TEXT)",
                TABLE_NAME, NOTICE_ATTACH_ID, NOTICE_ATTACH_NOTICE_ID, NOTICE_ATTACH_FILE_ID, NOTICE_ATTACH_FILE_TYPE, NOTICE_ATTACH_FILE_DURATION, NOTICE_ATTACH_FILE_NAME);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(this.getClass().getName(), sql);
        db.execSQL(sql);

    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // IF NOT EXISTS keeps an existing table unchanged on upgrade.
        createTable(database);
    }

    static final String NOTICE_ATTACH_ID = "NOTICE_ATTACH_ID";

    static final int NOTICE_ATTACH_ID_INDEX = 0;

    static final String NOTICE_ATTACH_NOTICE_ID = "NOTICE_ATTACH_NOTICE_ID";

    static final int NOTICE_ATTACH_NOTICE_ID_INDEX = 1;

    static final String NOTICE_ATTACH_FILE_ID = "ATTACH_FILE_ID";

    static final int NOTICE_ATTACH_FILE_ID_INDEX = 2;

    static final String NOTICE_ATTACH_FILE_TYPE = "ATTACH_FILE_TYPE";

    static final int NOTICE_ATTACH_FILE_TYPE_INDEX = 3;

    static final String NOTICE_ATTACH_FILE_DURATION = "ATTACH_FILE_DURATION";

    static final int NOTICE_ATTACH_FILE_DURATION_INDEX = 4;

    static final String NOTICE_ATTACH_FILE_NAME = "ATTACH_FILE_NAME";

    static final int NOTICE_ATTACH_FILE_NAME_INDEX = 5;

    /**
     * 插入通知附件
     *
     * @param noticeId
     * @param attachs
     */
    public synchronized void insertAttachs(String noticeId, List<FileParam> attachs) {
        // A null or empty list returns before the delete, so it leaves the notice's stored
        // attachments in place instead of clearing them.
        if (null == attachs || attachs.isEmpty()) {
            return;
        }

        // 先删除指定的附件

        delAttach(noticeId);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = null;
        FileParam attach = null;
        // The statement is built once and reused for every attachment in the loop.
        sql = String.format(Locale.getDefault(), "insert into %s(%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?)",
                TABLE_NAME, NOTICE_ATTACH_NOTICE_ID, NOTICE_ATTACH_FILE_ID, NOTICE_ATTACH_FILE_TYPE, NOTICE_ATTACH_FILE_DURATION, NOTICE_ATTACH_FILE_NAME);

        for (int i = 0; i < attachs.size(); ++i) {
            attach = attachs.get(i);

            // All five values are bound as strings. The INTEGER columns' affinity stores numeric
            // text such as "3" as the integer 3, so file type and duration read back correctly
            // with getInt.
            db.execSQL(sql, new String[]{noticeId, attach.getFileId(),
                    String.valueOf(attach.getFileType()), String.valueOf(attach.getDuration()), attach.getFileName()});
        }
    }

    /**
     * 查询附件
     *
     * @param noticeId
     * @param attachs
     */

    public synchronized void queryAttachs(String noticeId, List<FileParam> attachs) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = null;

        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?",
                TABLE_NAME, NOTICE_ATTACH_NOTICE_ID);
        LogUtil.printInfo(this.getClass().getName(), sql);

        cursor = db.rawQuery(sql, new String[]{String.valueOf(noticeId)});
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FileParam attach = new FileParam();
                        // Only the four file columns, positions 2 to 5, are read back. The row id
                        // and notice id are not copied into the FileParam.
                        attach.setFileId(cursor.getString(NOTICE_ATTACH_FILE_ID_INDEX));
                        attach.setFileType(cursor.getInt(NOTICE_ATTACH_FILE_TYPE_INDEX));
                        attach.setDuration(cursor.getInt(NOTICE_ATTACH_FILE_DURATION_INDEX));
                        attach.setFileName(cursor.getString(NOTICE_ATTACH_FILE_NAME_INDEX));
                        attachs.add(attach);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A read error is printed and swallowed, so the caller's list keeps whatever
                // attachments were added before the failure.
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 删除附件
     */
    public synchronized void delAttach(String noticeId) {

        // Removes every attachment row for the notice. insertAttachs also calls this method while
        // holding the same monitor, which works because Java monitors are reentrant.
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?",
                TABLE_NAME, NOTICE_ATTACH_NOTICE_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        LogUtil.printInfo(this.getClass().getName(), sql);
        db.execSQL(sql, new Object[]{String.valueOf(noticeId)});
    }
}
