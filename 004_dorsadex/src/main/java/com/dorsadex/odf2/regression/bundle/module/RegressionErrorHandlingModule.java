/*
 * Gives the Feather injector one shared ErrorHandlingLogic, built as a JoinErrorHandlingLogic from
 * the task input, current transaction, transaction, join and error repositories, a fail-fast
 * handler and the clock.
 */
package com.dorsadex.odf2.regression.bundle.module;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.errorhandling.ErrorHandlingLogic;
import com.dorsadex.odf2.core.errorhandling.FailFastErrorHandling;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.regression.bundle.error.JoinErrorHandlingLogic;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.repository.JoinRepository;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Declares TransactionModule as a module this one depends on, alongside the transaction types this
 * provider takes.
 */
@Requires({TransactionModule.class})
public class RegressionErrorHandlingModule implements OdfModule {

    // Feather resolves all seven arguments from other providers, and @Singleton makes it build the
    // result once per injector and hand every consumer the same instance.
    @Provides
    @Singleton
    public ErrorHandlingLogic transactionErrorHandling(
            TaskInput taskInput,
            CurrentTransaction currentTransaction,
            TransactionRepository transactionRepository,
            JoinRepository joinRepository,
            ErrorRepository errorRepository,
            FailFastErrorHandling failFastErrorHandling,
            OdfTime odfTime) {
        // The constructor takes the fail-fast handler before the error repository, the reverse of
        // the parameter list above, so any reordering must follow the constructor and not this
        // signature.
        return new JoinErrorHandlingLogic(
                taskInput,
                currentTransaction,
                transactionRepository,
                joinRepository,
                failFastErrorHandling,
                errorRepository,
                odfTime);
    }
}
