/*
 * Defines a key-value table that holds one text value per text key, created on first setup and
 * again on upgrade.
 */
package com.dravivan.basePro.service.database.school;

import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.TableProtocol;
import com.lanmenix.util.LogUtil;

import java.util.Locale;

/**
 * Cache of server answers, one value per key. DatabaseManager creates it with the other tables;
 * no caller reads or writes it yet.
 */
public class CacheTable implements TableProtocol {

    static final String TABLE_NAME = "TB_CacheTable";
    static final String CACHE_KEY = "CACHE_KEY";
    static final String CACHE_VALUE = "CACHE_VALUE";

    private static CacheTable instance;

    private CacheTable() {

    }

    public static synchronized CacheTable getInstance() {
        if (null == instance) {
            instance = new CacheTable();
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // CACHE_KEY is the primary key, so a second row with the same key is rejected unless it is
        // inserted with a replace conflict strategy.
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT)",
                TABLE_NAME, CACHE_KEY, CACHE_VALUE);
        LogUtil.printInfo(getClass().getName(), sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        // Upgrade just re-runs the create statement, and IF NOT EXISTS leaves an existing table
        // and its rows unchanged.
        createTable(db);
    }
}
