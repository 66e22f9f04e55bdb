/*
 * The contract ErrorHandlingTaskRunner drives: the task decides per error whether manual handling
 * is needed and supplies the transaction's new status, and it may override the automatic handling
 * and the step to go on with.
 */
package com.dorsadex.odf2.multiprocess.task.errorhandling;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.dorsadex.odf2.multiprocess.model.TransactionStatus;
import com.dorsadex.odf2.transaction.model.Transaction;

/**
 * The step of a business process that deals with the errors of a transaction: by hand, when any
 * error needs it, or else automatically.
 */
public interface ErrorHandlingTask extends OdfTask {

    @Override
    default Class<ErrorHandlingTaskRunner> getRunnerClass() {
        return ErrorHandlingTaskRunner.class;
    }

    /**
     * Called per error only until the first true, so not every error is necessarily seen; with no
     * errors it is never called.
     */
    boolean isNeedManualErrorHandling(ErrorEntity errorEntity);

    /**
     * The status the transaction gets after its errors are dealt with.
     */
    TransactionStatus updateTransactionStatus();

    /**
     * Called when no error needs manual handling.
     */
    default void automationHandling(Transaction transaction) {
    }

    /**
     * The task the business process goes on with, skipping the steps before it; null goes on with
     * the next step.
     */
    default String updateSkipUntilValue() {
        // The default null adds no skip column to the output row.
        return null;
    }
}
