/*
 * Converts the input entities of the current transaction into business entities. Inside
 * doWithCurrentTransaction it loads the inputs by transaction id and lets the task convert them.
 * It then attaches every result to the current transaction and saves them. A transaction failing
 * the supported-status test passes through unchanged.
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

public class InputConverterRunner implements OdfSingleResultTaskRunner<InputConverterTask<?, ?>> {

  private final CurrentTransaction currentTransaction;
  private final TransactionOperation transactionOperation;

  @Inject
  public InputConverterRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation) {
    this.currentTransaction = currentTransaction;
    this.transactionOperation = transactionOperation;
  }

  @Override
  public SingleResult run(InputConverterTask<?, ?> task) {
    return runParametrized(task);
  }

  private <I extends OdfTransactionalEntity, O extends OdfTransactionalEntity> SingleResult runParametrized(
      InputConverterTask<I, O> task
  ) {
    if (!SplitTransactionRunner.SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    return transactionOperation.doWithCurrentTransaction(() -> {
      Collection<O> businessEntities =
          task.processInputEntities(task.findInputEntities(currentTransaction.getRequiredId()));
      // The runner sets the transaction, so the task need not; any transaction the task put on an
      // entity is replaced.
      businessEntities.forEach(entity -> entity.setTransaction(currentTransaction.get()));
      task.saveBusinessEntities(businessEntities);
    });
  }
}
