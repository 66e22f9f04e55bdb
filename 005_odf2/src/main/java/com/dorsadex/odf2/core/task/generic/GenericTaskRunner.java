/*
 * Runs a GenericTask inside TransactionOperation's current-transaction wrapper, passing the task
 * nothing itself.
 */
package com.dorsadex.odf2.core.task.generic;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.transaction.TransactionOperation;

import javax.inject.Inject;

/**
 * The task's own output, or its error recorded on the transaction of the input.
 */
public class GenericTaskRunner implements OdfTaskRunner<GenericTask> {

    private final TransactionOperation transactionOperation;

    @Inject
    public GenericTaskRunner(TransactionOperation transactionOperation) {
        this.transactionOperation = transactionOperation;
    }

    @Override
    public MultipleResults run(GenericTask task) {
        // The method reference defers task.run until the wrapper calls it, so the call happens
        // within the transaction handling.
        return transactionOperation.doWithCurrentTransaction(task::run);
    }
}
