/*
 * Drives an ErrorHandlingTask over the current transaction: it loads the transaction's errors,
 * asks the task per error whether manual handling is needed, runs the task's automatic handling
 * only when none is, then saves the status the task gives. The output row carries the transaction
 * on, together with a flag column and an optional skip target for the business process.
 */
package com.dorsadex.odf2.multiprocess.task.errorhandling;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.Optional;

import javax.inject.Inject;

/**
 * Hands the current transaction's errors to the task, saves the status it gives and tells the
 * business process whether the errors wait for manual handling and which step comes next.
 */
public class ErrorHandlingTaskRunner implements OdfTaskRunner<ErrorHandlingTask> {

    /**
     * Output column names; the flag is written as the text true or false.
     */
    public static final String MANUAL_ERROR_HANDLING = "_sys_manual_error_handling";
    public static final String SKIP_UNTIL = "_sys_skip_until";

    private final TaskInput taskInput;
    private final CurrentTransaction currentTransaction;
    private final TransactionRepository transactionRepository;
    private final ErrorRepository errorRepository;

    @Inject
    public ErrorHandlingTaskRunner(TaskInput taskInput, CurrentTransaction currentTransaction,
                                   TransactionRepository transactionRepository, ErrorRepository errorRepository) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        this.errorRepository = errorRepository;
    }

    @Override
    public SingleResult run(ErrorHandlingTask task) {
        // Loaded once; this same object is changed and saved below.
        Transaction transaction = currentTransaction.get();
        // anyMatch stops at the first error needing manual handling; zero errors gives false, so
        // the task's automationHandling is then called.
        boolean manualErrorHandling = errorRepository.findByTransactionId(transaction.getUuid()).stream()
                .anyMatch(task::isNeedManualErrorHandling);
        if (!manualErrorHandling) {
            task.automationHandling(transaction);
        }
        // Set in both branches and after automatic handling, so a status that handling wrote on
        // this object is replaced by the task's constant name, e.g. HAS_ERROR.
        transaction.setStatus(task.updateTransactionStatus().name());
        // Saved before the row is built; a failing update throws and no output row is made.
        transactionRepository.update(transaction);

        // Built from the input and the updated transaction, then the flag is added, e.g.
        // _sys_manual_error_handling=false.
        SingleResult result = new TransactionResult(taskInput, transaction)
                .withColumn(MANUAL_ERROR_HANDLING, String.valueOf(manualErrorHandling));
        // The skip column appears only when the task names a step.
        Optional.ofNullable(task.updateSkipUntilValue()).ifPresent(skipUntil -> result.withColumn(SKIP_UNTIL, skipUntil));
        return result;
    }
}
