/*
 * Feather module that opens the run's datastore and provides each framework repository over it as
 * a singleton. connectionSource opens one JDBC connection source from the database properties,
 * with a DatastoreDatabaseType built from the use case settings. It creates any framework table
 * the datastore lacks, and only then returns the source. Every repository provider takes that same
 * source, so the tables exist before any repository is built.
 */
package com.dorsadex.odf2.core.orm;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;
import com.dorsadex.odf2.core.orm.model.JoinEntity;
import com.dorsadex.odf2.core.orm.model.MonitorConfigurationEntity;
import com.dorsadex.odf2.core.orm.model.MonitorStateEntity;
import com.dorsadex.odf2.core.orm.model.Stage;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;
import com.dorsadex.odf2.core.orm.model.internal.OcrCacheEntity;
import com.dorsadex.odf2.core.orm.model.internal.TransactionStageLog;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;
import com.dorsadex.odf2.core.orm.repository.DatastoreDatabaseType;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.MonitorConfigurationRepository;
import com.dorsadex.odf2.core.orm.repository.MonitorStateRepository;
import com.dorsadex.odf2.core.orm.repository.OcrCacheRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageRepository;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.time.TimeModule;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.utils.security.DatabaseProperties;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * The datastore of the run and the framework's repositories over it.
 */
@Requires(TimeModule.class)
public class DatabaseModule implements OdfModule {

    /**
     * Every framework entity whose table is created at startup; a new framework entity must be
     * added here, or startup will not create its table.
     */
    private static final List<Class<?>> FRAMEWORK_ENTITIES = Arrays.asList(Transaction.class, ErrorEntity.class,
            JoinEntity.class, ConfigEntity.class, Stage.class, TransactionStageLog.class,
            MonitorConfigurationEntity.class, MonitorStateEntity.class, OcrCacheEntity.class);

    /**
     * Tables are named for the use case, and the framework's tables that are missing are created.
     */
    @Provides
    @Singleton
    public ConnectionSource connectionSource(DatabaseProperties databaseProperties, UseCaseSettings useCaseSettings) {
        try {
            ConnectionSource connectionSource = new JdbcConnectionSource(databaseProperties.getUrl(),
                    databaseProperties.getUser(), databaseProperties.getPassword(),
                    new DatastoreDatabaseType(useCaseSettings));
            // Failures while creating tables also land in the catch below and are reported as a
            // failure to open the datastore.
            createMissingTables(connectionSource, FRAMEWORK_ENTITIES);
            // Returned once and shared by every repository below, because the provider is a
            // singleton.
            return connectionSource;
        } catch (SQLException e) {
            // Only the URL goes into the message; the user and password are left out.
            throw new OdfException(String.format("Unable to open datastore '%s'", databaseProperties.getUrl()), e);
        }
    }

    /**
     * Creates the tables of the entities that the datastore lacks. SQL Server has no CREATE TABLE IF
     * NOT EXISTS, so each table is looked up first.
     */
    public static void createMissingTables(ConnectionSource connectionSource, List<Class<?>> entities)
            throws SQLException {
        // Entities are handled in list order, and the first SQLException stops the loop; tables
        // that were already created stay in place.
        for (Class<?> entity : entities) {
            // A DAO is built for each entity only to test for its table, so a second startup
            // leaves existing tables and their rows untouched.
            if (!DaoManager.createDao(connectionSource, entity).isTableExists()) {
                TableUtils.createTable(connectionSource, entity);
            }
        }
    }

    /**
     * As with the other providers here, a SQLException from the constructor propagates out of the
     * injection that first asks for this repository.
     */
    @Provides
    @Singleton
    public TransactionRepository transactionRepository(ConnectionSource connectionSource,
                                                       TransactionBuilder transactionBuilder) throws SQLException {
        // The only repository built with a TransactionBuilder besides the connection source.
        return new TransactionRepository(connectionSource, transactionBuilder);
    }

    @Provides
    @Singleton
    public ErrorRepository errorRepository(ConnectionSource connectionSource) throws SQLException {
        return new ErrorRepository(connectionSource);
    }

    @Provides
    @Singleton
    public JoinRepository joinRepository(ConnectionSource connectionSource) throws SQLException {
        return new JoinRepository(connectionSource);
    }

    @Provides
    @Singleton
    public ConfigRepository configRepository(ConnectionSource connectionSource) throws SQLException {
        return new ConfigRepository(connectionSource);
    }

    @Provides
    @Singleton
    public TransactionStageRepository transactionStageRepository(ConnectionSource connectionSource) throws SQLException {
        return new TransactionStageRepository(connectionSource);
    }

    @Provides
    @Singleton
    public TransactionStageLogRepository transactionStageLogRepository(ConnectionSource connectionSource)
            throws SQLException {
        return new TransactionStageLogRepository(connectionSource);
    }

    @Provides
    @Singleton
    public MonitorConfigurationRepository monitorConfigurationRepository(ConnectionSource connectionSource)
            throws SQLException {
        return new MonitorConfigurationRepository(connectionSource);
    }

    @Provides
    @Singleton
    public MonitorStateRepository monitorStateRepository(ConnectionSource connectionSource, OdfTime odfTime)
            throws SQLException {
        // Monitor state rows are stamped with the current time, so this repository also gets the
        // injected OdfTime.
        return new MonitorStateRepository(connectionSource, odfTime);
    }

    @Provides
    @Singleton
    public OcrCacheRepository ocrCacheRepository(ConnectionSource connectionSource) throws SQLException {
        return new OcrCacheRepository(connectionSource);
    }
}
