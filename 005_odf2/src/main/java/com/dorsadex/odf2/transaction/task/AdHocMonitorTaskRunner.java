/*
 * Turns each transaction the task returns into a row with the input's columns plus that
 * transaction's id and status.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.transaction.TransactionResult;

import javax.inject.Inject;

/**
 * One result row per transaction found.
 */
public class AdHocMonitorTaskRunner implements OdfTaskRunner<AdHocMonitorTask> {

    private final TaskInput taskInput;

    @Inject
    public AdHocMonitorTaskRunner(TaskInput taskInput) {
        this.taskInput = taskInput;
    }

    @Override
    public MultipleResults run(AdHocMonitorTask task) {
        // Three transactions give three rows and an empty collection gives none; a failure is not
        // routed through TransactionOperation, so it propagates.
        return task.queryTransactions().stream()
                .map(transaction -> new TransactionResult(taskInput, transaction))
                .collect(MultipleResults.toMultipleResults());
    }
}
