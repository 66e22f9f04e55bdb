/*
 * A monitor that creates one new transaction with status "started" each time queryTransactions is
 * called. It returns that transaction as a single-element collection. The status "started" is the
 * one Odf2ContinueTransactionTask's shouldRun checks for.
 */
package com.dorsadex.odf2.jnw.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.task.AdHocMonitorTask;

import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Type: Monitor
 *
 */
@BotTask
@Requires(TransactionModule.class)
public class Odf2SingleTransactionMonitorTask implements AdHocMonitorTask {

    private final TransactionRepository transactionRepository;

    @Inject
    public Odf2SingleTransactionMonitorTask(TransactionRepository transactionRepository) {
        this.transactionRepository = transactionRepository;
    }

    @Override
    public Collection<Transaction> queryTransactions() {
        // Every call starts a new transaction rather than looking up existing ones, so repeated
        // polling creates one more transaction each time.
        return Collections.singleton(transactionRepository.startNewTransaction("started"));
    }
}
