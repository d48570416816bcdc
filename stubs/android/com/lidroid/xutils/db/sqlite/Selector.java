/*
 * A stand-in for the xUtils library (com.lidroid.xutils), which no registry serves: only the
 * members the app calls.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one entity class: every row, or the rows whose column compares to a value. The
 * value is bound as an argument.
 */
public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * op is an SQL comparison such as "=", "<>", "<" or "like". Further calls are joined with and.
     */
    public Selector where(String columnName, String op, Object value) {
        if (where.length() > 0) {
            where.append(" and ");
        }
        where.append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(value == null ? null : String.valueOf(value));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getArgs() {
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}
