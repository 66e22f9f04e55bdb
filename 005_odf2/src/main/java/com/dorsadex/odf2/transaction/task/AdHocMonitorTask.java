/*
 * Pairs a transaction query with AdHocMonitorTaskRunner, which the default getRunnerClass names,
 * so implementers only write queryTransactions.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Collection;

/**
 * A task that looks for the transactions the business process goes on with.
 */
public interface AdHocMonitorTask extends OdfTask {

    @Override
    default Class<AdHocMonitorTaskRunner> getRunnerClass() {
        return AdHocMonitorTaskRunner.class;
    }

    Collection<Transaction> queryTransactions();
}
