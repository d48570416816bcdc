/*
 * Stores footprints, one row per footprint id, and keeps their attachments in step through
 * FootAttachTable. insertAtive writes the row and its attachments inside one transaction on the
 * shared DatabaseManager database, and delActive removes both by id. Setup and upgrade run the
 * same CREATE IF NOT EXISTS statement.
 */
package com.dravivan.basePro.service.database.school;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * Footprints the user published, one row per footprint id; attachments are in FootAttachTable.
 */
public class FootTable implements TableProtocol {

    static final String TABLE_NAME = "TB_Foot_table";
    static final String FOOT_ID = "FOOT_ID";
    static final String FOOT_NAME = "FOOT_NAME";
    static final String FOOT_USER_ID = "FOOT_USER_ID";
    static final String FOOT_DISPOSE_TIME = "FOOT_DISPOSE_TIME";
    static final String FOOT_LATITUDE = "FOOT_LATITUDE";
    static final String FOOT_LONGTITUDE = "FOOT_LONGTITUDE";
    static final String FOOT_ADDRESS = "FOOT_ADDRESS";
    static final String FOOT_CONTENT = "FOOT_CONTENT";
    static final String FOOT_FILEID = "FOOT_FILEID";

    private static FootTable instance;

    private FootTable() {

    }

    public static synchronized FootTable getInstance() {
        if (null == instance) {
            instance = new FootTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Column types follow the value order below: FOOT_USER_ID and FOOT_DISPOSE_TIME are
        // INTEGER, while latitude, longitude and file id are kept as TEXT.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_NAME, FOOT_ID, FOOT_NAME, FOOT_USER_ID, FOOT_DISPOSE_TIME, FOOT_LATITUDE,
                FOOT_LONGTITUDE, FOOT_ADDRESS, FOOT_CONTENT, FOOT_FILEID);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Stores the footprint, replacing any row with the same id, and its attachments.
     */
    public void insertAtive(FootEntity entity) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(FOOT_ID, entity.getId());
            values.put(FOOT_NAME, entity.getName());
            values.put(FOOT_USER_ID, entity.getUserId());
            values.put(FOOT_DISPOSE_TIME, entity.getDisposeTime());
            values.put(FOOT_LATITUDE, entity.getLatitude());
            values.put(FOOT_LONGTITUDE, entity.getLongtitude());
            values.put(FOOT_ADDRESS, entity.getAddress());
            values.put(FOOT_CONTENT, entity.getContent());
            values.put(FOOT_FILEID, entity.getFileId());
            // CONFLICT_REPLACE deletes any row with the same FOOT_ID first, so saving a footprint
            // again overwrites every column instead of failing on the key.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // This runs before setTransactionSuccessful. If it throws, the transaction stays
            // unmarked and endTransaction rolls back the footprint row written through db.
            FootAttachTable.getInstance().insertAttachs(entity.getId(), entity.getAttachs());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the footprint and its attachments.
     */
    public void delActive(String footId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", TABLE_NAME, FOOT_ID);
        // String.valueOf turns a null id into the text "null", so a null argument only deletes a
        // row whose id is literally that text.
        db.execSQL(sql, new Object[]{String.valueOf(footId)});
        // Attachments are removed through the same db handle. Neither delete runs inside a
        // transaction, so if this step fails the footprint row is already gone.
        FootAttachTable.getInstance().delAttach(db, footId);
    }
}
