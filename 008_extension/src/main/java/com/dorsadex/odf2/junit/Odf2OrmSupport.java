/*
 * Wraps a DataSource in an ORMLite connection source whose DatastoreDatabaseType names tables for
 * the given use case, then creates entity tables on demand and removes them again. createTables
 * remembers only the tables it actually created, on a stack, and dropAllCreatedTables empties that
 * stack. Tables that existed beforehand are therefore never dropped, and a second drop call finds
 * nothing to do.
 */
package com.dorsadex.odf2.junit;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.DatastoreDatabaseType;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.DataSourceConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.sql.DataSource;

/**
 * The {@link OrmSupport} of the new generation: tables are named the way the bot's datastore names
 * them for the use case.
 */
public class Odf2OrmSupport implements OrmSupport {

    private final ConnectionSource connectionSource;
    /**
     * A stack, so that popping drops the tables in the reverse order of their creation.
     */
    private final Deque<Class<?>> createdTables = new ArrayDeque<>();

    public Odf2OrmSupport(DataSource dataSource, GlobalSettings globalSettings, UseCaseSettings useCaseSettings)
            throws SQLException {
        this.connectionSource = new DataSourceConnectionSource(dataSource, new DatastoreDatabaseType(useCaseSettings));
    }

    @Override
    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    @Override
    public void createTables(Class<?>... entities) throws SQLException {
        for (Class<?> entity : entities) {
            // A table that already exists is neither created nor remembered, so it survives
            // dropAllCreatedTables.
            if (!DaoManager.createDao(connectionSource, entity).isTableExists()) {
                TableUtils.createTable(connectionSource, entity);
                createdTables.push(entity);
            }
        }
    }

    /**
     * The tables are dropped in the reverse order of their creation.
     */
    @Override
    public void dropAllCreatedTables() {
        while (!createdTables.isEmpty()) {
            Class<?> entity = createdTables.pop();
            try {
                // ignoreErrors is false, so a failed drop surfaces as an SQLException and is
                // rethrown as OdfException naming the entity; that entity is already popped, while
                // the entities below it stay on the stack.
                TableUtils.dropTable(connectionSource, entity, false);
            } catch (SQLException e) {
                throw new OdfException(String.format("Unable to drop the table of '%s'", entity.getName()), e);
            }
        }
    }
}
