/*
 * Opens one ORMLite connection source over the data source proxy, with a database type built from
 * the use case settings, and makes sure the framework's own tables exist before anything uses it.
 * The error repository, config repository and dynamic DAO support are all singletons built on that
 * one source, so the table check has run before any of them exists. @Requires pulls the
 * transaction module in alongside.
 */
package com.dorsadex.odf2.core.orm;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;
import com.dorsadex.odf2.core.orm.repository.DatastoreDatabaseType;
import com.dorsadex.odf2.core.orm.util.DynamicDaoSupport;
import com.dorsadex.odf2.core.orm.wrapper.DataSourceProxy;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.DataSourceConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * The datastore of the run over the data source the platform hands to the bot. On this generation's
 * class path it takes the place of the older module of the same name among the defaults of
 * {@link com.dorsadex.odf2.core.Odf#builder()}, and brings the transactions with it.
 */
@Requires(TransactionModule.class)
public class DatabaseModule implements OdfModule {

    /**
     * Checked and created in list order; Transaction comes before ErrorEntity, whose transaction
     * column refers to it.
     */
    private static final List<Class<?>> FRAMEWORK_ENTITIES = Arrays.asList(Transaction.class, ErrorEntity.class,
            ConfigEntity.class);

    /**
     * Tables are named for the use case, and the framework's tables that are missing are created.
     */
    @Provides
    @Singleton
    public ConnectionSource connectionSource(DataSourceProxy dataSource, UseCaseSettings useCaseSettings) {
        try {
            ConnectionSource connectionSource = new DataSourceConnectionSource(dataSource,
                    new DatastoreDatabaseType(useCaseSettings));
            // Runs once, since the provider is a singleton; a missing table is created and an
            // existing one is left as it is, whatever its columns.
            createMissingTables(connectionSource, FRAMEWORK_ENTITIES);
            return connectionSource;
        } catch (SQLException e) {
            // Any SQLException from opening the source or creating tables becomes an unchecked
            // OdfException, so anything that needs the datastore fails to inject with it.
            throw new OdfException("Unable to open the datastore", e);
        }
    }

    /**
     * Creates the tables of the entities that the datastore lacks.
     */
    public static void createMissingTables(ConnectionSource connectionSource, List<Class<?>> entities)
            throws SQLException {
        for (Class<?> entity : entities) {
            // DaoManager.createDao caches the DAO per source and class, so later callers reuse it;
            // an empty entity list does nothing.
            if (!DaoManager.createDao(connectionSource, entity).isTableExists()) {
                // A table is only created when missing; nothing is altered or dropped, so a
                // changed entity does not change an existing table.
                TableUtils.createTable(connectionSource, entity);
            }
        }
    }

    @Provides
    @Singleton
    public ErrorRepository errorRepository(ConnectionSource connectionSource) throws SQLException {
        // Built on the shared singleton source, so the error table already exists when the
        // repository is created.
        return new ErrorRepository(connectionSource);
    }

    @Provides
    @Singleton
    public ConfigRepository configRepository(ConnectionSource connectionSource) throws SQLException {
        return new ConfigRepository(connectionSource);
    }

    @Provides
    @Singleton
    public DynamicDaoSupport dynamicDaoSupport(ConnectionSource connectionSource) {
        // Lets callers make DAOs for other table names on this same connection source.
        return new DynamicDaoSupport(connectionSource);
    }
}
