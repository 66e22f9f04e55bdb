/*
 * Runs a TransactionProcessorTask against the injected current transaction. The task first decides
 * whether the transaction concerns it. Only then is its action handed to the TransactionOperation,
 * which produces the run's single result row.
 */
package com.dorsadex.odf2.core.task.transactional;

import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import javax.inject.Inject;

public class TransactionProcessorRunner implements OdfSingleResultTaskRunner<TransactionProcessorTask> {

  private final CurrentTransaction currentTransaction;
  private final TransactionOperation transactionOperation;

  @Inject
  public TransactionProcessorRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation) {
    this.currentTransaction = currentTransaction;
    this.transactionOperation = transactionOperation;
  }

  @Override
  public SingleResult run(TransactionProcessorTask task) {
    // A declined transaction still yields a SingleResult, through the operation's unchanged
    // output, and the task's action is never called.
    if (!task.shouldProcessTransaction(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    return transactionOperation.doAndUpdateCurrentTransaction(task::doWithTransaction);
  }
}
