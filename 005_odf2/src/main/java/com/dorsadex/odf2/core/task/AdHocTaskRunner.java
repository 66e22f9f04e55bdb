/*
 * Runs an AdHocTask by giving it the injected task input inside TransactionOperation's
 * current-transaction wrapper.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.transaction.TransactionOperation;

import javax.inject.Inject;

/**
 * The task's own output, or its error recorded on the transaction of the input.
 */
public class AdHocTaskRunner implements OdfTaskRunner<AdHocTask> {

    private final TaskInput taskInput;
    private final TransactionOperation transactionOperation;

    @Inject
    public AdHocTaskRunner(TaskInput taskInput, TransactionOperation transactionOperation) {
        this.taskInput = taskInput;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public MultipleResults run(AdHocTask task) {
        // The lambda defers the call, so the task runs only inside doWithCurrentTransaction, which
        // decides what reaches the output.
        return transactionOperation.doWithCurrentTransaction(() -> task.run(taskInput));
    }
}
