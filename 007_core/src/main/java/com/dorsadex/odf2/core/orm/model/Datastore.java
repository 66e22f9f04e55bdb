/*
 * Runtime annotation on entity classes that chooses, through its one DatastoreType element, how
 * their table name is built.
 */
package com.dorsadex.odf2.core.orm.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How an entity's table is named for the use case.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Datastore {
    DatastoreType type();
}
