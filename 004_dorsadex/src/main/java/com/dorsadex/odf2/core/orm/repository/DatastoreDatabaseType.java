/*
 * Extends ORMLite's SQL Server database type so that each entity's table name is rewritten from
 * the use case settings when ORMLite extracts table configuration. The kind of datastore comes
 * from an entity's @Datastore annotation and decides how the final name is built.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.jdbc.db.SqlServerDatabaseType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dorsadex.odf2.core.orm.model.Datastore;
import com.dorsadex.odf2.core.orm.model.DatastoreType;
import com.dorsadex.odf2.core.settings.UseCaseSettings;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

public class DatastoreDatabaseType extends SqlServerDatabaseType {
    private final UseCaseSettings useCaseSettings;

    public DatastoreDatabaseType(UseCaseSettings useCaseSettings) {
        this.useCaseSettings = Objects.requireNonNull(useCaseSettings);
    }

    /**
     * Builds the config from the connection's own database type and the entity's annotations, then
     * replaces only the table name.
     */
    @Override
    public <T> DatabaseTableConfig<T> extractDatabaseTableConfig(ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
        DatabaseTableConfig<T> config = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), clazz);
        String name = resolveName(clazz, config.getTableName());
        config.setTableName(name);
        logger.debug("Defined datastore name '{}' for entity '{}'", name, clazz);

        return config;
    }

    private String resolveName(Class<?> clazz, String tableName) {
        DatastoreType type = Optional.ofNullable(clazz.getAnnotation(Datastore.class))
                .map(Datastore::type)
                .orElse(DatastoreType.VERSIONED);
        return type.resolveName(useCaseSettings, tableName);
    }
}
