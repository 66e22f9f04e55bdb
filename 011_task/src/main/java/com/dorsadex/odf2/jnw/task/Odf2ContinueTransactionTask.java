/*
 * Moves a transaction from status "started" to "continued": shouldRun accepts only transactions
 * reported as "started", and run writes the new status onto the underlying transaction.
 */
package com.dorsadex.odf2.jnw.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.task.transactional.TransactionalTask;

@BotTask
public class Odf2ContinueTransactionTask implements TransactionalTask {

    @Override
    public boolean shouldRun(CurrentTransaction currentTransaction) {
        return currentTransaction.hasStatus("started");
    }

    @Override
    public void run(CurrentTransaction currentTransaction, TransactionResult result) {
        // The status is set on the object returned by get(), and the result argument is left
        // untouched.
        currentTransaction.get().setStatus("continued");
    }
}
