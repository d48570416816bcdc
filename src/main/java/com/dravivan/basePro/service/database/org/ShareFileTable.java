package com.dravivan.basePro.service.database.org;

import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * Files of the organisations' shared folders (ShareFile). Nothing reads or writes it yet: the
 * folders and files are listed from the server each time. DatabaseManager creates it with the
 * other tables.
 */
public class ShareFileTable implements TableProtocol {
    static final String TABLE_NAME = "ShareFileTable";

    private static final String FILE_ID = "FILE_ID";
    private static final String ORG_ID = "ORG_ID";
    private static final String DIR_ID = "DIR_ID";
    private static final String FILE_NAME = "FILE_NAME";
    private static final String FILE_TYPE = "FILE_TYPE";

    private static ShareFileTable instance;

    private ShareFileTable() {
    }

    public static synchronized ShareFileTable getInstance() {
        if (null == instance) {
            instance = new ShareFileTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s INTEGER)",
                TABLE_NAME, FILE_ID, ORG_ID, DIR_ID, FILE_NAME, FILE_TYPE);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }
}
