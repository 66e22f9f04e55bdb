/*
 * Supplies OrmSupport instances as test parameters, keeping one instance per TestScope, all built
 * in the constructor from the same data source and the same use-case settings taken from the
 * digital worker info. resolve looks up the instance for a scope. afterAll, afterEach and
 * afterTest each clean up only the instance of their matching scope: they drop the tables it
 * created and unregister the Transaction DAO cached for its connection source.
 */
package com.dorsadex.odf2.extension;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.jnw.test.junit.ParameterHandler;
import com.dorsadex.jnw.test.junit.TestScope;
import com.dorsadex.jnw.test.utils.DigitalWorkerInfoProvider;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.junit.GlobalSettings;
import com.dorsadex.odf2.junit.Odf2OrmSupport;
import com.dorsadex.odf2.junit.OrmSupport;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.spa.jnative.worker.core.api.context.DigitalWorkerInfo;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.lang.NonNull;

public class JnwOrmSupportParameterHandler implements ParameterHandler {

    /**
     * For each JUnit {@link TestScope} there is a separate {@link OrmSupport}, created once when this handler
     * is constructed.
     */
    private final Map<TestScope, OrmSupport> ormSupportMap = new EnumMap<>(TestScope.class);

    public JnwOrmSupportParameterHandler(DataSource dataSource,
                                         DigitalWorkerInfoProvider dwInfoProvider) throws SQLException {
        final GlobalSettings globalSettings = new GlobalSettings();
        final DigitalWorkerInfo digitalWorkerInfo = dwInfoProvider.getDigitalWorkerInfo();
        // One settings object, built from the worker's use-case code, versions and datastore name
        // patterns, is shared by every scope's OrmSupport.
        final UseCaseSettings useCaseSettings = new UseCaseSettings.Builder()
                .code(digitalWorkerInfo.getUseCaseCode())
                .versionAndModelVersion(digitalWorkerInfo.getUseCaseVersion())
                .modelVersion(digitalWorkerInfo.getDataModelVersion())
                .versionedDatastorePattern(digitalWorkerInfo.getVersionedDataStoreNamePattern())
                .nonVersionedDatastorePattern(digitalWorkerInfo.getNonVersionedDataStoreNamePattern())
                .build();

        // Filling the map for each TestScope constant means resolve finds an entry for any scope
        // value.
        for (final TestScope scope : TestScope.values()) {
            ormSupportMap.put(scope, new Odf2OrmSupport(dataSource, globalSettings, useCaseSettings));
        }
    }

    /**
     * Reports OrmSupport as the parameter type that resolve supplies.
     */
    @NonNull
    public Class<?> getType() {
        return OrmSupport.class;
    }

    @NonNull
    @Override
    public OrmSupport resolve(@NonNull final TestScope scope) {
        // The constructor filled every scope, so a missing entry is not expected; requireNonNull
        // turns one into a NullPointerException naming the scope.
        final OrmSupport ormSupport = ormSupportMap.get(scope);
        return Objects.requireNonNull(ormSupport, String.format("Unknown scope '%s'", scope));
    }

    /**
     * Cleans up the CLASS-scoped instance; EACH_TEST and TEST instances are handled by the next
     * two methods.
     */
    public void afterAll() {
        dropAllTablesAndUnregisterTransactionDao(TestScope.CLASS);
    }

    public void afterEach() {
        dropAllTablesAndUnregisterTransactionDao(TestScope.EACH_TEST);
    }

    public void afterTest() {
        dropAllTablesAndUnregisterTransactionDao(TestScope.TEST);
    }

    /**
     * Tables are dropped first; lookupDao returns null when no Transaction DAO is cached, and the
     * Optional then skips the unregister call.
     */
    private void dropAllTablesAndUnregisterTransactionDao(final TestScope testScope) {
        final OrmSupport ormSupport = resolve(testScope);
        final ConnectionSource connectionSource = ormSupport.getConnectionSource();
        ormSupport.dropAllCreatedTables();

        // ORMLite's DaoManager caches created DAOs per connection source; the Transaction DAO is unregistered
        // so that it is created anew with the current settings next time.
        Optional.ofNullable(DaoManager.<Dao<Transaction, ?>, Transaction>lookupDao(connectionSource, Transaction.class))
                .ifPresent(dao -> DaoManager.unregisterDao(connectionSource, dao));
    }
}
