/*
 * Starts a new transaction with status "started" and returns it together with the task input as a
 * TransactionResult, which serves as the task's output. The status matches what
 * Odf2ContinueTransactionTask accepts in shouldRun.
 */
package com.dorsadex.odf2.jnw.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import javax.inject.Inject;

/**
 * Type: Adhoc
 *
 */
@BotTask
@Requires(TransactionModule.class)
public class Odf2StartTransactionTask implements AdHocTask {

    private final TransactionRepository transactionRepository;

    @Inject
    public Odf2StartTransactionTask(TransactionRepository transactionRepository) {
        this.transactionRepository = transactionRepository;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        Transaction transaction = transactionRepository.startNewTransaction("started");

        // TransactionResult pairs the incoming task input with the new transaction, so both are
        // returned as the task's output.
        return new TransactionResult(taskInput, transaction);
    }
}
