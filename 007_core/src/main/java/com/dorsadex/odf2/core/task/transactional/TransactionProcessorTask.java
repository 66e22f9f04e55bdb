package com.dorsadex.odf2.core.task.transactional;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;

/**
 * A task that works on the current transaction itself; the runner stores the transaction after the
 * action.
 */
public interface TransactionProcessorTask extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return TransactionProcessorRunner.class;
  }

  /**
   * When false, the transaction passes through unchanged and the action does not run.
   */
  boolean shouldProcessTransaction(CurrentTransaction currentTransaction);

  void doWithTransaction(Transaction transaction);
}
