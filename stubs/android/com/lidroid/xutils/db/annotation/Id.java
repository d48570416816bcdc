/*
 * A stand-in for the xUtils library (com.lidroid.xutils), which no registry serves: only the
 * members the app calls.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that is the primary key of an entity's table. saveOrUpdate replaces the row
 * holding the same key.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
