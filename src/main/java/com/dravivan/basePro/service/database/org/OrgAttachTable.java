/*
 * Declares the schema of the organisation attachment table and creates it on demand; the class
 * holds only the TableProtocol create and upgrade calls and a lazily built single instance, with
 * no row operations.
 */
package com.dravivan.basePro.service.database.org;

import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * Attachments of organisations, linked by the organisation id. Nothing reads or writes it yet;
 * DatabaseManager creates it with the other tables.
 */
public class OrgAttachTable implements TableProtocol {
    static final String TABLE_NAME = "OrgAttachTable";

    private static final String ATTACH_ID = "ATTACH_ID";
    private static final String ORG_ID = "ORG_ID";
    private static final String FILE_ID = "FILE_ID";
    private static final String FILE_TYPE = "FILE_TYPE";
    private static final String FILE_DURATION = "FILE_DURATION";
    private static final String FILE_NAME = "FILE_NAME";

    private static OrgAttachTable instance;

    private OrgAttachTable() {
    }

    public static synchronized OrgAttachTable getInstance() {
        if (null == instance) {
            instance = new OrgAttachTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // ATTACH_ID autoincrements, so one organisation can hold many attachment rows, each tied
        // to it through the required ORG_ID.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)",
                TABLE_NAME, ATTACH_ID, ORG_ID, FILE_ID, FILE_TYPE, FILE_DURATION, FILE_NAME);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // An upgrade only creates the table if it is missing; existing columns are not changed.
        createTable(db);
    }
}
