/*
 * Resolves the task's transaction lazily: the id is parsed from the task input on each request,
 * while the entity is loaded from the repository on the first get and kept. Since
 * TransactionModule makes this a singleton, runners and TransactionOperation see one shared
 * instance.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.UUID;

/**
 * The transaction named by the task input's '_sys_transaction_id'.
 */
public class CurrentTransaction {

    private final TaskInput taskInput;
    private final TransactionRepository transactionRepository;
    private Transaction transaction;

    public CurrentTransaction(TaskInput taskInput, TransactionRepository transactionRepository) {
        this.taskInput = taskInput;
        this.transactionRepository = transactionRepository;
    }

    public UUID getRequiredId() {
        // A malformed value makes UUID.fromString throw IllegalArgumentException.
        return UUID.fromString(taskInput.getRequiredVariable(TaskVariable.TRANSACTION_ID));
    }

    /**
     * Loaded once, so the task and its runner work on the same instance.
     */
    public Transaction get() {
        // Never reloaded, so changes that others save to the row after the first call are not
        // seen.
        if (transaction == null) {
            transaction = transactionRepository.getRequiredTransactionById(getRequiredId());
        }
        return transaction;
    }

    public boolean hasStatus(String status) {
        return status.equals(get().getStatus());
    }
}
