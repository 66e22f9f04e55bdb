/*
 * Wires the transaction layer as singletons over the datastore: the repository, the current
 * transaction and the error-handling operation. TransactionOperation gets Providers instead of
 * instances, so building it touches neither the repository nor the ErrorRepository; they are
 * resolved only when a failure must be recorded.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.dorsatix.Variation;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import javax.inject.Provider;
import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;

/**
 * DatabaseModule is required for the ConnectionSource that the repository is built on.
 */
@Requires(DatabaseModule.class)
public class TransactionModule implements OdfModule {

    @Provides
    @Singleton
    public TransactionRepository transactionRepository(ConnectionSource connectionSource, Variation variation)
            throws SQLException {
        // A SQLException from setting up the repository propagates out of this provider.
        return new TransactionRepository(connectionSource, variation);
    }

    @Provides
    @Singleton
    public CurrentTransaction currentTransaction(TaskInput taskInput, TransactionRepository transactionRepository) {
        // One instance per injector, so the transaction a task changes is the same object that
        // TransactionOperation saves on failure.
        return new CurrentTransaction(taskInput, transactionRepository);
    }

    @Provides
    @Singleton
    public TransactionOperation transactionOperation(TaskInput taskInput,
                                                     Provider<CurrentTransaction> currentTransaction,
                                                     Provider<TransactionRepository> transactionRepository,
                                                     Provider<ErrorRepository> errorRepository,
                                                     Logger logger) {
        return new TransactionOperation(taskInput, currentTransaction, transactionRepository, errorRepository,
                logger);
    }
}
