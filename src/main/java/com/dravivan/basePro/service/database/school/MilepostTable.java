/*
 * Caches milestone records in a local SQLite table through a lazily created singleton, and stores
 * each record's attachments through MileAttachTable under the record's id. Each write deletes any
 * row with the same id before inserting, so an insert acts as a replace. The list form wraps all
 * the single inserts in one outer transaction. Reads return rows newest-first by dispose time, can
 * be filtered by user, and load each row's attachments into the entity.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**里程碑缓存表*/
public class MilepostTable implements TableProtocol {

    static final String TABLE_NAME = "TB_Milepost_table";
    private static MilepostTable instance;

    private MilepostTable() {

    }

    /**
     * Synchronized, so two threads making the first call together cannot create two instances.
     */
    public static synchronized MilepostTable getInstance() {

        if (null == instance) {
            instance = new MilepostTable();
        }

        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase database) {

        // The column order here sets the positions that loadActiveData reads through the *_INDEX
        // constants, because select * returns columns in table order.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s int,%s int)",
                TABLE_NAME, ACTIVE_ID, ACTIVE_NAME, ACTIVE_WORD_CONTENT, ACTIVE_FILEID, PARTAKE_DISPOSE_TIME, PARTAKE_USER_ID, PUB_ID);

        LogUtil.printInfo(this.getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // Because createTable uses IF NOT EXISTS, an upgrade leaves an existing table and its
        // columns unchanged.
        createTable(database);
    }

    private static final String ACTIVE_ID = "ACTIVE_ID";

    private static final int ACTIVE_ID_INDEX = 0;

    private static final String ACTIVE_NAME = "ACTIVE_NAME";

    private static final int ACTIVE_NAME_INDEX = 1;

    private static final String ACTIVE_WORD_CONTENT = "ACTIVE_WORD_CONTENT";

    private static final int ACTIVE_WORD_CONTENT_INDEX = 2;

    private static final String ACTIVE_FILEID = "ACTIVE_FILEID";

    private static final int ACTIVE_FILEID_INDEX = 3;

    private static final String PARTAKE_DISPOSE_TIME = "PARTAKE_DISPOSE_TIME";

    private static final int PARTAKE_DISPOSE_TIME_INDEX = 4;

    private static final String PARTAKE_USER_ID = "PARTAKE_USER_ID";

    private static final int PARTAKE_USER_ID_INDEX = 5;

    private static final String PUB_ID = "PUB_ID";

    private static final int PUB_ID_INDEX = 6;

    /**
     * 插入里程碑数据
     *
     * @param activeEntity
     */
    public void insertAtive(MilepostEntity activeEntity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
        // Deleting any row with the same id first makes a repeated insert of one record replace it
        // instead of adding a duplicate, and the delete and the insert commit or roll back
        // together.
        delMilePost(activeEntity.getId());
        // User id, pub id and dispose time are formatted into the text, while the other four
        // values are bound. For userId 5, pubId 9 and disposeTime 1200 the values part reads
        // (?,5,9,'1200',?,?,?).
        String sql = String.format(Locale.US, "insert into %s ( %s, %s,%s, %s, %s,%s,%s) values (?,%d,%d,'%s',?, ?,?)",
                TABLE_NAME, ACTIVE_ID, PARTAKE_USER_ID, PUB_ID, PARTAKE_DISPOSE_TIME, ACTIVE_NAME, ACTIVE_WORD_CONTENT, ACTIVE_FILEID,
                activeEntity.getUserId(), activeEntity.getPubId(), activeEntity.getDisposeTime());

        db.execSQL(sql, new Object[]{String.valueOf(activeEntity.getId()), activeEntity.getName(), activeEntity.getContent(),
                String.valueOf(activeEntity.getFileId())});
        // Attachments are written only when the list is non-null, keyed by the same id as the row.
        if (null != activeEntity.getAttachs()) {
            MileAttachTable.getInstance().insertAttachs(activeEntity.getId(), activeEntity.getAttachs());

        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    /**
     * 插入里程碑数据
     *
     * @param list
     */
    public void insertAtive(List<MilepostEntity> list) {
        if (!list.isEmpty()) {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // Each single insert opens a transaction nested inside this one. On Android, nested
            // transactions commit only when the outermost one ends successfully, so the whole
            // batch is stored together or not at all.
            db.beginTransaction();
            try {

            for (int i = 0; i < list.size(); i++) {
                MilepostEntity entity = list.get(i);
                insertAtive(entity);
            }

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

    }

    /**
     * 清空缓存数据
     */

    public void delActives() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s ", TABLE_NAME);
        db.execSQL(sql);

    }

    /**
     * 删除里程碑
     *
     * @param id
     */
    public void delMilePost(String id) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, ACTIVE_ID);
        db.execSQL(sql, new Object[]{String.valueOf(id)});

    }

    /**
     * 查询里程碑列表，userId 为 0 时查询全部
     *
     * @param homeworks
     * @param userId
     */
    public void queryMileList(List<MilepostEntity> homeworks, int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String mysql;
        // A userId of 0 drops the filter. Any other value compares the user column with the id as
        // quoted text, so userId 7 gives where PARTAKE_USER_ID = '7'.
        if (userId == 0) {
            mysql = String.format(Locale.getDefault(), "select * from %s order by %s desc",
                    TABLE_NAME, PARTAKE_DISPOSE_TIME);
        } else {
            mysql = String.format(Locale.getDefault(), "select * from %s where %s = '%s' order by %s desc",
                    TABLE_NAME, PARTAKE_USER_ID, userId, PARTAKE_DISPOSE_TIME);
        }
        Cursor cursor = db.rawQuery(mysql, null) ;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    // Rows are appended to the caller's list, which is not cleared first. Each
                    // entity gets a fresh attachment list that MileAttachTable fills by the row's
                    // id.
                    MilepostEntity hw = new MilepostEntity();
                    loadActiveData(hw, cursor);
                    hw.setAttachs(new ArrayList<>());
                    MileAttachTable.getInstance().queryAttachs(hw.getId(), hw.getAttachs());
                    homeworks.add(hw);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    /**
     * Copies one cursor row into the entity by fixed column position, so it depends on the column
     * order declared in createTable.
     */
    private void loadActiveData(MilepostEntity hw, Cursor cursor) {

        hw.setId(cursor.getString(ACTIVE_ID_INDEX));
        hw.setContent(cursor.getString(ACTIVE_WORD_CONTENT_INDEX));
        hw.setDisposeTime(cursor.getLong(PARTAKE_DISPOSE_TIME_INDEX));
        hw.setFileId(cursor.getString(ACTIVE_FILEID_INDEX));
        hw.setName(cursor.getString(ACTIVE_NAME_INDEX));
        hw.setUserId(cursor.getInt(PARTAKE_USER_ID_INDEX));
        hw.setPubId(cursor.getInt(PUB_ID_INDEX));
    }

}
