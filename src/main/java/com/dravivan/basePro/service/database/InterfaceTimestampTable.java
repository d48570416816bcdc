/*
 * Defines a table that maps an interface name to a timestamp, with one row per name because the
 * name is the primary key. Only its creation is handled here; updateTable reruns the create
 * statement, which does nothing once the table exists.
 */
package com.dravivan.basePro.service.database;

import android.database.sqlite.SQLiteDatabase;

import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * The server timestamp of the last answer of each interface (a request command), kept per user.
 * DatabaseManager creates and upgrades it with the other tables.
 */
public class InterfaceTimestampTable implements TableProtocol {
    static final String TABLE_NAME = "InterfaceTimestampTable";

    private static final String INTERFACE = "INTERFACE";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * Created on the first getInstance call.
     */
    private static InterfaceTimestampTable instance;

    private InterfaceTimestampTable() {
    }

    public static synchronized InterfaceTimestampTable getInstance() {
        if (instance == null) {
            instance = new InterfaceTimestampTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // TIMESTAMP is an INTEGER that defaults to 0 for a row inserted without one.
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY NOT NULL, %s INTEGER DEFAULT 0)",
                TABLE_NAME, INTERFACE, TIMESTAMP);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }
}
