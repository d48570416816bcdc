/*
 * Keeps records of activity participation in an SQLite table, with their attachments stored
 * through PartakeAttachTable under the partake id. insertActivePartake replaces any record with
 * the same activity and partake id inside one transaction, so the old row, its attachments and the
 * new ones change together. Readers convert rows by fixed column positions through
 * loadActivePartakeData and then fetch attachments for each record. One reader fills a caller's
 * list with every record of an activity; the other returns only the newest record, with the
 * attachments that queryFirstAttach supplies.
 */
package com.dravivan.basePro.service.database.school;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Partake_Table implements TableProtocol {
    private static final String TAG = Partake_Table.class.getSimpleName();

    static final String TABLE_NAME = "TB_Partake_table";
    private static final String ACTIVE_ID = "ACTIVE_ID";
    /**
     * Each index matches the column order in createTable. The table has no primary key or unique
     * constraint, so only the delete in insertActivePartake prevents duplicate activity and
     * partake pairs.
     */
    private static final int ACTIVE_ID_INDEX = 0;
    private static final String ACTIVE_NAME = "ACTIVE_NAME";
    private static final int ACTIVE_NAME_INDEX = 1;
    private static final String ACTIVE_SCHOOL_ID = "ACTIVE_SCHOOL_ID";
    private static final int ACTIVE_SCHOOL_ID_INDEX = 2;
    private static final String ACTIVE_CLASS_ID = "ACTIVE_CLASS_ID";
    private static final int ACTIVE_CLASS_ID_INDEX = 3;
    private static final String ACTIVE_WORD_CONTENT = "ACTIVE_WORD_CONTENT";
    private static final int ACTIVE_WORD_CONTENT_INDEX = 4;
    private static final String PARTAKE_ID = "PARTAKE_ID";
    private static final int PARTAKE_ID_INDEX = 5;
    private static final String PARTAKE_DISPOSE_TIME = "PARTAKE_DISPOSE_TIME";
    private static final int PARTAKE_DISPOSE_TIME_INDEX = 6;
    private static final String ACTIVE_LINK = "ACTIVE_LINK";
    private static final int ACTIVE_LINK_INDEX = 7;
    private static final String PARTAKE_USER_ID = "PARTAKE_USER_ID";
    private static final int PARTAKE_USER_ID_INDEX = 8;

    private static Partake_Table instance;

    private Partake_Table() {

    }

    public static synchronized Partake_Table getInstance(){
        if(instance == null){
            instance = new Partake_Table();
        }

        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        String sql = String.format(Locale.getDefault(),"CREATE TABLE IF NOT EXISTS %s (%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_NAME,ACTIVE_ID,ACTIVE_NAME,ACTIVE_SCHOOL_ID,ACTIVE_CLASS_ID,ACTIVE_WORD_CONTENT,PARTAKE_ID,PARTAKE_DISPOSE_TIME,ACTIVE_LINK,PARTAKE_USER_ID);

        LogUtil.printInfo(getClass().getName(),sql);

        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // IF NOT EXISTS means an existing table is left unchanged.
        createTable(database);
    }

    /**
     * 添加活动参与记录
     */
    public void insertActivePartake(ActiveParticipate activeEntity) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // The delete, the insert and the attachment writes share this transaction. If any of them
        // throws, endTransaction runs without setTransactionSuccessful, all of them roll back, and
        // the exception reaches the caller.
        db.beginTransaction();
        try {

        // Removing any row with the same activity and partake id first makes a repeated insert
        // replace the record rather than duplicate it.
        deletePartake(db, activeEntity.getActiveId(), activeEntity.getPartakeId());

        String sql = String.format(Locale.getDefault(),"insert into %s ( %s, %s, %s, %s,%s, %s, %s, %s,%s) values (?,?,?, ?,?,?,?, ?,?)",TABLE_NAME,
                ACTIVE_ID, ACTIVE_SCHOOL_ID, ACTIVE_CLASS_ID,
                PARTAKE_DISPOSE_TIME, ACTIVE_NAME, ACTIVE_WORD_CONTENT,
                PARTAKE_ID, ACTIVE_LINK,PARTAKE_USER_ID);

        // Values follow the column list above, not the table's order.
        db.execSQL(sql,new Object[]{activeEntity.getActiveId(),activeEntity.getSchoolId(),activeEntity.getClassId(),
                activeEntity.getDisposeTime(),activeEntity.getContentName(),activeEntity.getWordContent(),
                activeEntity.getPartakeId(),activeEntity.getLink(),activeEntity.getUser()
        });

        if(activeEntity.getAttachs() != null){
            // Passing db makes the attachment inserts join the open transaction.
            PartakeAttachTable.getInstance().insertAttachs(db,activeEntity.getPartakeId(),activeEntity.getAttachs());
        }


        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    private void deletePartake(SQLiteDatabase db, String activeId, String partakeId) {
        String sql = String.format(Locale.getDefault(),"delete from %s where %s = ? and %s = ?", TABLE_NAME,
                ACTIVE_ID, PARTAKE_ID);

        LogUtil.printInfo(TAG, sql);

        db.execSQL(sql, new Object[]{String.valueOf(activeId), String.valueOf(partakeId)});

        // Attachment rows for the partake id are cleared as well, so replaced attachments don't
        // pile up under the same id.
        PartakeAttachTable.getInstance().delAttach(db, partakeId);
    }

    /**
     * Deletes every record of the activity in one statement, outside any transaction; this
     * overload makes no PartakeAttachTable call.
     */
    public void deletePartake(String activeId){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"delete from %s where %s = ? ", TABLE_NAME,
                ACTIVE_ID, PARTAKE_ID);

        LogUtil.printInfo(TAG, sql);

        db.execSQL(sql, new Object[]{String.valueOf(activeId)});
    }

    /**
     * Appends every record of the activity to the caller's list, newest dispose time first. The
     * dispose time is a TEXT column, so the order is textual. Each record gets a new attachment
     * list filled by queryAttachs. The log reports the list's full size, including entries it held
     * before, and the elapsed milliseconds.
     */
    public void queryActivePartake(List<ActiveParticipate> homeworks, String activeId) {
        long start = System.currentTimeMillis();
        LogUtil.d(TAG, "queryActivePartake start");
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"select * from %s where %s = ? order by %s desc",
                TABLE_NAME, ACTIVE_ID, PARTAKE_DISPOSE_TIME);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(activeId)});

        ActiveParticipate hw;

        if (cursor != null) {

            if(cursor.moveToFirst()){

                do {

                    hw=new ActiveParticipate();

                    loadActivePartakeData(hw,cursor);
                    hw.setAttachs(new ArrayList<>());
                    PartakeAttachTable.getInstance().queryAttachs(hw.getPartakeId(),hw.getAttachs());

                    homeworks.add(hw);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        LogUtil.d(TAG, "queryActivePartake end" + " size " + homeworks.size() + " use " + (System.currentTimeMillis() - start));

    }

    /**
     * Returns null when the activity has no record or reading it fails; the attachment list holds
     * only what queryFirstAttach adds, not every attachment.
     */
    public ActiveParticipate queryActivePartake(String activeId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(),"select * from %s where %s = ? order by %s desc",
                TABLE_NAME, ACTIVE_ID, PARTAKE_DISPOSE_TIME);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(activeId)});

        ActiveParticipate hw=null;

        if (cursor != null) {
            try {
                // only the newest record is returned
                if(cursor.moveToFirst()){
                    hw=new ActiveParticipate();
                    loadActivePartakeData(hw,cursor);
                    hw.setAttachs(new ArrayList<>());
                    PartakeAttachTable.getInstance().queryFirstAttach(hw.getPartakeId(),hw.getAttachs());
                }
            } catch (Exception e) {

                e.printStackTrace();
                hw=null;
            } finally {
                cursor.close();
            }
        }
        return hw;
    }

    /**
     * Reads the current row by fixed positions; getLong and getInt on TEXT columns rely on SQLite
     * converting the stored text to a number.
     */
    private void loadActivePartakeData(ActiveParticipate hw, Cursor cursor){
        hw.setActiveId(cursor.getString(ACTIVE_ID_INDEX));
        hw.setClassId(cursor.getString(ACTIVE_CLASS_ID_INDEX));
        hw.setSchoolId(cursor.getString(ACTIVE_SCHOOL_ID_INDEX));
        hw.setWordContent(cursor.getString(ACTIVE_WORD_CONTENT_INDEX));
        hw.setContentName(cursor.getString(ACTIVE_NAME_INDEX));
        hw.setUser(cursor.getInt(PARTAKE_USER_ID_INDEX));
        hw.setDisposeTime(cursor.getLong(PARTAKE_DISPOSE_TIME_INDEX));
        hw.setFileId(cursor.getString(PARTAKE_ID_INDEX));
        hw.setLink(cursor.getString(ACTIVE_LINK_INDEX));
        hw.setPartakeId(cursor.getString(PARTAKE_ID_INDEX));

    }

}
