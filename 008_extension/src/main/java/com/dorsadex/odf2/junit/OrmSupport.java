/*
 * Tests take DAOs from getConnectionSource so that tables carry the use-case names, call
 * createTables before using an entity, and call dropAllCreatedTables at the end of the scope to
 * remove only what createTables added.
 */
package com.dorsadex.odf2.junit;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The datastore of a test: a connection source whose tables are named for the use case, and the tables
 * the test created through this support, dropped when the test is done with them.
 */
public interface OrmSupport {

    ConnectionSource getConnectionSource();

    /**
     * Creates the tables of the entities that the datastore lacks and remembers them.
     */
    void createTables(Class<?>... entities) throws SQLException;

    /**
     * Drops the tables created through {@link #createTables(Class[])} since the last call.
     */
    void dropAllCreatedTables();
}
