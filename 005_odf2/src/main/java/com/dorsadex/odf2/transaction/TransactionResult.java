/*
 * Builds one result row: every column of the task input, then the transaction's id and its status
 * as it is at construction.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.transaction.model.Transaction;

/**
 * The input carried on as the given transaction, so the next step works on that one.
 */
public class TransactionResult extends SingleResult {

    public TransactionResult(TaskInput taskInput, Transaction transaction) {
        taskInput.asResult().getColumns().forEach(this::withColumn);
        withColumn(TaskVariable.TRANSACTION_ID.toString(), transaction.getUuid().toString());
        // A status changed later on the transaction is not reflected, which is why
        // TransactionalTaskRunner writes this column again.
        withColumn(TaskVariable.TRANSACTION_STATUS.toString(), transaction.getStatus());
    }
}
