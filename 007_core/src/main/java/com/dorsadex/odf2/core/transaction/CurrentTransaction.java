/*
 * Resolves the run's transaction lazily. The id is parsed from the task input on every call, while
 * the Transaction is fetched from the repository on the first get and then kept in a field.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;

import java.util.UUID;

/**
 * The transaction named by the task input's '_sys_transaction_id'.
 */
public class CurrentTransaction {

    private final TaskInput taskInput;
    private final TransactionRepository transactionRepository;
    /**
     * Null until the first get call fills it from the repository.
     */
    private Transaction transaction;

    public CurrentTransaction(TaskInput taskInput, TransactionRepository transactionRepository) {
        this.taskInput = taskInput;
        this.transactionRepository = transactionRepository;
    }

    public UUID getRequiredId() {
        // UUID.fromString throws IllegalArgumentException when the variable's text is not a valid
        // UUID.
        return UUID.fromString(taskInput.getRequiredVariable(TaskVariable.TRANSACTION_ID));
    }

    /**
     * Loaded once, so everyone in the run works on the same instance.
     */
    public Transaction get() {
        if (transaction == null) {
            transaction = transactionRepository.getRequiredTransactionById(getRequiredId());
        }
        return transaction;
    }
}
