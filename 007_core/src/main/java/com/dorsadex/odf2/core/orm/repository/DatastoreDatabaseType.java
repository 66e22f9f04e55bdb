/*
 * SQL Server database type that renames each entity's table while ORMLite builds the table
 * configuration. The default name from the entity's annotations is passed to a DatastoreType
 * chosen by the entity's @Datastore annotation, or VERSIONED when it has none, which resolves the
 * final name using the use-case settings.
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
       // Fails at construction on null settings, since every name resolution needs them.
       this.useCaseSettings = Objects.requireNonNull(useCaseSettings);
   }

   @Override
   public <T> DatabaseTableConfig<T> extractDatabaseTableConfig(ConnectionSource connectionSource, Class<T> entityType)
           throws SQLException {
       // The configuration comes from the entity class and the connection's database type; only
       // the table name is changed afterwards.
       DatabaseTableConfig<T> tableConfig = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(),
               entityType);
       String datastoreName = resolveName(entityType, tableConfig.getTableName());
       tableConfig.setTableName(datastoreName);
       logger.debug("Defined datastore name '{}' for entity '{}'", datastoreName, entityType);
       return tableConfig;
   }

   private String resolveName(Class<?> entityType, String tableName) {
       // An entity without @Datastore is treated as VERSIONED, so resolveName always reaches a
       // DatastoreType.
       return Optional.ofNullable(entityType.getAnnotation(Datastore.class))
               .map(Datastore::type)
               .orElse(DatastoreType.VERSIONED)
               .resolveName(useCaseSettings, tableName);
   }
}
