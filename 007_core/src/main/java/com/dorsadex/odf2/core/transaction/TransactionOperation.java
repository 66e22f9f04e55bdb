package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.OdfDeveloperException;
import com.dorsadex.odf2.core.orm.model.BusinessException;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;

import javax.inject.Provider;

import org.slf4j.Logger;

/**
 * Runs task actions so that failures become a HAS_ERROR transaction plus a stored error record,
 * not an exception, while error handling is enabled. Subclasses decide the follow-up state change
 * in updateTransactionState.
 */
public abstract class TransactionOperation {

    private final TransactionRepository transactionRepository;
    private final ErrorRepository errorRepository;
    private final TaskInput taskInput;
    private final TaskOutput taskOutput;
    private final CurrentTransaction currentTransaction;
    private final UseCaseSettings useCaseSettings;
    private final Logger logger;

    public TransactionOperation(TransactionRepository transactionRepository,
                                ErrorRepository errorRepository,
                                TaskInput taskInput,
                                TaskOutput taskOutput,
                                CurrentTransaction currentTransaction,
                                UseCaseSettings useCaseSettings,
                                Logger logger
    ) {
        this.transactionRepository = transactionRepository;
        this.errorRepository = errorRepository;
        this.taskInput = taskInput;
        this.taskOutput = taskOutput;
        this.currentTransaction = currentTransaction;
        this.useCaseSettings = useCaseSettings;
        this.logger = logger;
    }

    /**
     * Initialises new transaction to be used in future
     *
     * @return new created transaction
     */
    public Transaction newTransaction() {
        return transactionRepository.startNewTransaction();
    }

    /**
     * Performs actions on a current ODF transaction and updates it. On error marks transaction with HAS_ERROR state
     *
     * @param action action that should be performed on current transaction
     * @return an output of the task, reflecting current state
     */
    public SingleResult doAndUpdateCurrentTransaction(OperationOnTransaction action) {
        // Fetched before the try so the error path marks the same instance the action worked on.
        Transaction transaction = currentTransaction.get();
        try {
            action.doWithTransaction(transaction);
            // Reached only when the action returns normally. On failure the transaction is not
            // updated here; the error path handles its state.
            transactionRepository.update(transaction);
            return transactionOutput(transaction);
        } catch (RetryRequiredException e) {
            throw e;
        } catch (BusinessException e) {
            return businessExceptionOutput(transaction, e);
        } catch (Exception e) {
            return exceptionOutput(transaction, e);
        }
    }

    /**
     * Performs actions on a provided transaction and updates it. On error marks transaction with HAS_ERROR state
     *
     * @param transaction transaction to be updated
     * @param action      action that should be performed on provided transaction
     * @return an output of the task, reflecting current state
     */
    public SingleResult doAndUpdateTransaction(Transaction transaction, OperationOnTransaction action) {
        try {
            action.doWithTransaction(transaction);
            transactionRepository.update(transaction);
            return transactionOutput(transaction);
        } catch (RetryRequiredException e) {
            throw e;
        } catch (BusinessException e) {
            return businessExceptionOutput(transaction, e);
        } catch (Exception e) {
            return exceptionOutput(transaction, e);
        }
    }

    /**
     * Performs actions on current transaction. On error marks transaction with HAS_ERROR state
     *
     * @param action an action that should be performed on current transaction
     * @return an output of the task, reflecting current state
     */
    public SingleResult doWithCurrentTransaction(OperationInsideTransaction action) {
        // No repository update happens here, and the output reports the transaction as unchanged.
        try {
            action.doInsideTransaction();
            return unchangedTransactionOutput();
        } catch (RetryRequiredException e) {
            throw e;
        } catch (BusinessException e) {
            // The current transaction is looked up only on failure, so successful runs never
            // resolve it.
            return businessExceptionOutput(currentTransaction.get(), e);
        } catch (Exception e) {
            return exceptionOutput(currentTransaction.get(), e);
        }
    }

    /**
     * Performs actions on provided transaction. On error marks transaction with HAS_ERROR state
     *
     * @param transaction transaction to use for error state
     * @param action      an action that should be performed on current transaction
     * @return an output of the task, reflecting current state
     */
    public SingleResult doWithTransaction(Provider<Transaction> transaction, OperationInsideTransaction action) {
        try {
            action.doInsideTransaction();
            return unchangedTransactionOutput();
        } catch (RetryRequiredException e) {
            throw e;
        } catch (BusinessException e) {
            // The provider is resolved only on the error paths.
            return businessExceptionOutput(transaction.get(), e);
        } catch (Exception e) {
            return exceptionOutput(transaction.get(), e);
        }
    }

    public SingleResult transactionOutput(Transaction transaction) {
        return OdfSingleResultTaskRunner.singleTransaction(transaction, taskInput, taskOutput);
    }

    public SingleResult unchangedTransactionOutput() {
        return OdfSingleResultTaskRunner.singleUnchangedTransaction(taskInput, taskOutput);
    }

    /**
     * Sets HAS_ERROR and stores an error linked to both the transaction and its root. It then lets
     * the subclass adjust state and returns a normal single-transaction output, so the task
     * completes.
     */
    private SingleResult businessExceptionOutput(Transaction transaction, BusinessException e) {
        if (useCaseSettings.isErrorHandlingEnabled()) {
            Transaction rootTransaction = transactionRepository.getRootTransaction(transaction);
            TransactionStatus.HAS_ERROR.setTo(transaction);
            errorRepository.create(ErrorEntity.forBusinessException(transaction, rootTransaction, e));
            updateTransactionState(transaction, rootTransaction);
            return transactionOutput(transaction);
        } else {
            // With error handling disabled the task fails instead, and the original exception
            // stays as the cause.
            throw new OdfDeveloperException("Exception was thrown inside a task, " +
                    "while error handling is explicitly disabled", e);
        }
    }

    /**
     * Accepts any Throwable and logs it at warn level with its stack trace before recording it.
     * Otherwise it follows the same steps as the business path.
     */
    public SingleResult exceptionOutput(Transaction transaction, Throwable e) {
        if (useCaseSettings.isErrorHandlingEnabled()) {
            logger.warn("Error was raised inside ODF task", e);
            Transaction rootTransaction = transactionRepository.getRootTransaction(transaction);
            TransactionStatus.HAS_ERROR.setTo(transaction);
            errorRepository.create(ErrorEntity.forException(transaction, rootTransaction, e));
            updateTransactionState(transaction, rootTransaction);
            return transactionOutput(transaction);
        } else {
            throw new OdfDeveloperException("Exception was thrown inside a task, " +
                    "while error handling is explicitly disabled", e);
        }
    }

    /**
     * Package-private, so implementations must live in this package. It is called after the error
     * record exists, with the failing transaction and its root.
     */
    abstract void updateTransactionState(Transaction transaction, Transaction rootTransaction);

}
