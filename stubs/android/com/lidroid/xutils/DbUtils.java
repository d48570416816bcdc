/*
 * A stand-in for the xUtils library (com.lidroid.xutils), which no registry serves: only the
 * members the app calls, over android.database.sqlite.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores plain objects in an SQLite file, one table per class (named after the class, dots
 * replaced by underscores) and one column per non-static, non-transient field of a primitive,
 * boxed or String type. The field marked @Id is the primary key: saveOrUpdate replaces the row
 * with the same key. One instance per database file.
 */
public class DbUtils {

    private static final String TAG = "DbUtils";

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The database file dbName in the app's private database directory.
     */
    public static synchronized DbUtils create(Context context, String dbName) {
        File file = context.getDatabasePath(dbName);
        DbUtils dao = INSTANCES.get(file.getAbsolutePath());
        if (dao == null) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(file.getAbsolutePath(), dao);
        }
        return dao;
    }

    /**
     * The database file dbName in the directory dbDir, which is created if missing.
     */
    public static synchronized DbUtils create(Context context, String dbDir, String dbName) {
        File dir = new File(dbDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, dbName);
        DbUtils dao = INSTANCES.get(file.getAbsolutePath());
        if (dao == null) {
            dao = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            INSTANCES.put(file.getAbsolutePath(), dao);
        }
        return dao;
    }

    /**
     * When set, each write runs in its own transaction.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /**
     * When set, every statement is logged.
     */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Inserts the entity, or replaces the stored row with the same @Id value.
     */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        List<Field> fields = columns(type);
        createTableIfNotExist(type, fields);
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                putValue(values, field.getName(), field.get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        log("replace into " + tableName(type) + " " + values);
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            long row = database.insertWithOnConflict(tableName(type), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (row == -1) {
                throw new DbException("saveOrUpdate failed: " + type.getName());
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    /**
     * Every matching row, or null when the class has no table yet.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, null);
    }

    /**
     * The first matching row, or null when there is none or the class has no table yet.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector, "1");
        if (list == null || list.isEmpty()) {
            return null;
        }
        return (T) list.get(0);
    }

    private List<Object> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        String table = tableName(type);
        if (!tableExist(table)) {
            return null;
        }
        log("select * from " + table + " where " + selector.getWhere());
        List<Field> fields = columns(type);
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = database.query(table, null, selector.getWhere(), selector.getArgs(), null,
                    null, null, limit);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index != -1 && !cursor.isNull(index)) {
                        field.set(entity, readValue(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void createTableIfNotExist(Class<?> type, List<Field> fields) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(type)).append("\" (");
        boolean hasId = false;
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
            // The key is never generated: an int @Id left at 0 is stored as 0, so a second such
            // entity replaces the first, whereas xUtils lets an int or long @Id auto-increment
            // unless it is marked otherwise.
            if (field.isAnnotationPresent(Id.class)) {
                sql.append(" PRIMARY KEY");
                hasId = true;
            }
        }
        sql.append(')');
        // A class without @Id is rejected here, whereas xUtils falls back to a field named id or
        // _id.
        if (!hasId) {
            throw new DbException("no @Id field in " + type.getName());
        }
        log(sql.toString());
        database.execSQL(sql.toString());
    }

    private boolean tableExist(String table) {
        Cursor cursor = database.rawQuery(
                "select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[] {table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                    || columnType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        // Any other field type, such as Date, byte[] or char, gets no column, so columns() drops
        // those fields and they are neither stored nor read back; xUtils stores them through its
        // column converters.
        return null;
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, String.valueOf(value));
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
