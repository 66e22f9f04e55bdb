/*
 * Wraps a task's action so that, on a run tied to a transaction, a runtime failure ends the step
 * normally with the transaction marked HAS_ERROR and an error row stored. Runners pass their whole
 * work as the Supplier. A RetryRequiredException, and any failure on a run without
 * '_sys_transaction_id', still propagate.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.dorsadex.odf2.multiprocess.model.TransactionStatus;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.function.Supplier;

import javax.inject.Provider;

import org.slf4j.Logger;

/**
 * Runs task actions so that a failure on a transaction becomes a HAS_ERROR transaction plus a stored
 * error record, not an exception. The datastore is reached only then, so tasks without a transaction
 * need none.
 */
public class TransactionOperation {

    private final TaskInput taskInput;
    private final Provider<CurrentTransaction> currentTransaction;
    private final Provider<TransactionRepository> transactionRepository;
    private final Provider<ErrorRepository> errorRepository;
    private final Logger logger;

    public TransactionOperation(TaskInput taskInput,
                                Provider<CurrentTransaction> currentTransaction,
                                Provider<TransactionRepository> transactionRepository,
                                Provider<ErrorRepository> errorRepository,
                                Logger logger) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        this.errorRepository = errorRepository;
        this.logger = logger;
    }

    /**
     * Without a transaction in the input the failure is rethrown as it is.
     */
    public TaskRunnerOutput doWithCurrentTransaction(Supplier<TaskRunnerOutput> action) {
        try {
            return action.get();
        } catch (RetryRequiredException e) {
            // Caught first so that a request to run again later, such as
            // ReceiveOcrResultTaskRunner's wait for OCR, is never recorded as an error.
            throw e;
        } catch (RuntimeException e) {
            if (!taskInput.getVariable(TaskVariable.TRANSACTION_ID).isPresent()) {
                throw e;
            }
            logger.warn("Error was raised inside ODF task", e);
            // This is the cached instance the action worked on, so fields the action already
            // changed are saved with the new status; if the id is malformed or the row is absent,
            // this lookup throws and replaces the original exception.
            Transaction transaction = currentTransaction.get().get();
            transaction.setStatus(TransactionStatus.HAS_ERROR.name());
            transactionRepository.get().update(transaction);
            errorRepository.get().create(new ErrorEntity(transaction, e));
            // Example: an action failing on transaction T with status NEW yields one error row for
            // T and an output with the input's columns, T's id and status HAS_ERROR.
            return new TransactionResult(taskInput, transaction);
        }
    }
}
