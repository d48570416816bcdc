/*
 * A stand-in for the xUtils library (com.lidroid.xutils), which no registry serves: only the
 * members the app calls.
 */
package com.lidroid.xutils.exception;

/**
 * Thrown by DbUtils when a statement fails or an entity cannot be read or written.
 */
public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
