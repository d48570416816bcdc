package com.dravivan.basePro.service.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * What every table of the local database does: DatabaseManager creates it on a new database and
 * upgrades it on an old one.
 */
public interface TableProtocol {

    void createTable(SQLiteDatabase db);

    void updateTable(SQLiteDatabase db);
}
