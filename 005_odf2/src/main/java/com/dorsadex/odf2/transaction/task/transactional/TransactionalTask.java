/*
 * Lets a use case act on the current transaction: shouldRun decides whether this run applies, and
 * run changes the transaction and may add columns to the output row, with TransactionalTaskRunner
 * saving afterwards.
 */
package com.dorsadex.odf2.transaction.task.transactional;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;

/**
 * A task that works on the current transaction when that one is ready for it.
 */
public interface TransactionalTask extends OdfTask {

    @Override
    default Class<TransactionalTaskRunner> getRunnerClass() {
        return TransactionalTaskRunner.class;
    }

    boolean shouldRun(CurrentTransaction currentTransaction);

    /**
     * Changes to the current transaction are saved when this returns.
     */
    void run(CurrentTransaction currentTransaction, TransactionResult result);
}
