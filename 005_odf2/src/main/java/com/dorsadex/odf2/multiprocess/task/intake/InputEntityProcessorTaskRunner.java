/*
 * Runs an InputEntityProcessorTask inside TransactionOperation's current-transaction wrapper,
 * passing the one collection found for the transaction through processing and saving. The output
 * is a row carrying only the transaction id and status taken from the input.
 */
package com.dorsadex.odf2.multiprocess.task.intake;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionOperation;

import java.util.Collection;

import javax.inject.Inject;

/**
 * Finds, processes and saves the current transaction's input entities, then passes the transaction on.
 */
public class InputEntityProcessorTaskRunner implements OdfTaskRunner<InputEntityProcessorTask<?>> {

    private final TaskInput taskInput;
    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;

    @Inject
    public InputEntityProcessorTaskRunner(TaskInput taskInput, CurrentTransaction currentTransaction,
                                          TransactionOperation transactionOperation) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public MultipleResults run(InputEntityProcessorTask<?> task) {
        // The wildcard task goes to the generic helper, which captures its type so the three calls
        // agree on T.
        return transactionOperation.doWithCurrentTransaction(() -> process(task));
    }

    private <T> TaskRunnerOutput process(InputEntityProcessorTask<T> task) {
        // The id comes from the current transaction, not from the task input.
        Collection<T> inputEntities = task.findInputEntities(currentTransaction.getRequiredId());
        task.processInputEntities(inputEntities);
        // Save runs even when processing changed nothing; an empty collection is still passed to
        // both calls.
        task.saveInputEntities(inputEntities);
        // E.g. an input holding both transaction variables yields a row of exactly those two
        // columns and nothing from the task.
        return taskInput.asResult();
    }
}
