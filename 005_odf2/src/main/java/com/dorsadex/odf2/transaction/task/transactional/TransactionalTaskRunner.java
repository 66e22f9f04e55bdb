/*
 * Gates a TransactionalTask on shouldRun, then runs it inside TransactionOperation, saves the
 * shared transaction and returns its row.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionOperation;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import javax.inject.Inject;

/**
 * Runs the task on the current transaction and saves it; a transaction the task should not run on
 * is passed on unchanged.
 */
public class TransactionalTaskRunner implements OdfTaskRunner<TransactionalTask> {

    private final TaskInput taskInput;
    private final CurrentTransaction currentTransaction;
    private final TransactionRepository transactionRepository;
    private final TransactionOperation transactionOperation;

    @Inject
    public TransactionalTaskRunner(TaskInput taskInput, CurrentTransaction currentTransaction,
                                   TransactionRepository transactionRepository,
                                   TransactionOperation transactionOperation) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public MultipleResults run(TransactionalTask task) {
        // The check sits outside TransactionOperation, so if it throws, for example because the
        // transaction cannot be loaded, the failure propagates instead of marking HAS_ERROR.
        if (!task.shouldRun(currentTransaction)) {
            // A skipped transaction leaves the input row exactly as it came.
            return taskInput.asResult();
        }
        return transactionOperation.doWithCurrentTransaction(() -> {
            Transaction transaction = currentTransaction.get();
            TransactionResult result = new TransactionResult(taskInput, transaction);
            task.run(currentTransaction, result);
            // Saved only after the task returns; a failure in the task or in the update is turned
            // into HAS_ERROR by TransactionOperation.
            transactionRepository.update(transaction);
            // The row took the status before the task ran; for NEW changed to DONE, the column
            // would still say NEW without this.
            return result.withColumn(TaskVariable.TRANSACTION_STATUS.toString(), transaction.getStatus());
        });
    }
}
