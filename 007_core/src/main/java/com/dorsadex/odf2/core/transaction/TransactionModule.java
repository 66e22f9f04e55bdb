/*
 * Supplies the transaction services to the injector: one CurrentTransaction and one
 * TransactionOperation per injector, the latter built as the fail-fast variant. DatabaseModule is
 * named in Requires, so it is loaded along with this module. Both providers are Singleton, so the
 * CurrentTransaction passed to the operation is the same instance that tasks receive, and they
 * share its cached Transaction.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.UseCaseSettings;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;

@Requires(DatabaseModule.class)
public class TransactionModule implements OdfModule {

    @Provides
    @Singleton
    public CurrentTransaction currentTransaction(TaskInput taskInput, TransactionRepository transactionRepository) {
        // A single instance matters because CurrentTransaction caches the loaded Transaction; a
        // second instance would load its own copy.
        return new CurrentTransaction(taskInput, transactionRepository);
    }

    /**
     * Every parameter is resolved by the injector; currentTransaction here is the singleton
     * provided just above.
     */
    @Provides
    @Singleton
    public TransactionOperation transactionOperation(TransactionRepository transactionRepository,
                                                     ErrorRepository errorRepository,
                                                     TaskInput taskInput,
                                                     TaskOutput taskOutput,
                                                     CurrentTransaction currentTransaction,
                                                     UseCaseSettings useCaseSettings,
                                                     Logger logger) {
        return new FailFastTransactionOperation(transactionRepository, errorRepository, taskInput, taskOutput,
                currentTransaction, useCaseSettings, logger);
    }

    /**
     * An error in one transaction marks its whole tree HAS_ERROR, so no part of it goes on.
     */
    static class FailFastTransactionOperation extends TransactionOperation {

        /**
         * Kept as its own field so that updateTransactionState can reach the repository.
         */
        private final TransactionRepository transactionRepository;

        FailFastTransactionOperation(TransactionRepository transactionRepository, ErrorRepository errorRepository,
                                     TaskInput taskInput, TaskOutput taskOutput, CurrentTransaction currentTransaction,
                                     UseCaseSettings useCaseSettings, Logger logger) {
            super(transactionRepository, errorRepository, taskInput, taskOutput, currentTransaction, useCaseSettings,
                    logger);
            this.transactionRepository = transactionRepository;
        }

        /**
         * The failing transaction argument is not used; the tree found from rootTransaction is
         * what gets updated.
         */
        @Override
        void updateTransactionState(Transaction transaction, Transaction rootTransaction) {
            // For a root R with children A and B, an error in A passes R as the root, so R, A and
            // B are all set to HAS_ERROR in one update. OdfTest checks this by reading the root's
            // status after a child fails.
            transactionRepository.updateStatusToHasError(transactionRepository.findTransactionsTree(rootTransaction));
        }
    }
}
