/*
 * Runs the find, process and save cycle of a BusinessEntityProcessorTask for the current
 * transaction. A transaction failing SplitTransactionRunner.SUPPORTED_STATUS passes through with
 * an unchanged result. Otherwise the three calls run in order inside doWithCurrentTransaction and
 * share one collection, so whatever processing changed is what gets saved.
 */
package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.iteration.split.SplitTransactionRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.Collection;

import javax.inject.Inject;

public class BusinessEntityProcessorRunner implements OdfSingleResultTaskRunner<BusinessEntityProcessorTask<?>> {

  private final CurrentTransaction currentTransaction;
  private final TransactionOperation transactionOperation;

  @Inject
  public BusinessEntityProcessorRunner(CurrentTransaction currentTransaction,
                                       TransactionOperation transactionOperation) {
    this.currentTransaction = currentTransaction;
    this.transactionOperation = transactionOperation;
  }

  @Override
  public SingleResult run(BusinessEntityProcessorTask<?> task) {
    // Captures the wildcard so the found, processed and saved collections share one type.
    return runParametrized(task);
  }

  private <T extends OdfTransactionalEntity> SingleResult runParametrized(BusinessEntityProcessorTask<T> task) {
    if (!SplitTransactionRunner.SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    // A failure in any step marks the transaction and ends the run of the task.
    return transactionOperation.doWithCurrentTransaction(() -> {
      Collection<T> businessEntities = task.findBusinessEntities(currentTransaction.getRequiredId());
      // Processing works on the found collection in place; its entities are then saved as they
      // are.
      task.processBusinessEntities(businessEntities);
      task.saveBusinessEntities(businessEntities);
    });
  }
}
