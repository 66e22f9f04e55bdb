/*
 * Intake runner: asks the task for new input entities and gives each one a fresh transaction. Each
 * entity is saved inside doAndUpdateTransaction, so the save's outcome becomes that transaction's
 * result row. The rows are collected in order and wrapped into one MultipleResults.
 */
package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class InputMonitorRunner implements OdfTaskRunner<InputMonitorTask<?>> {

  private final TransactionOperation transactionOperation;

  @Inject
  public InputMonitorRunner(TransactionOperation transactionOperation) {
    this.transactionOperation = transactionOperation;
  }

  @Override
  public MultipleResults run(InputMonitorTask<?> task) {
    // Delegates to a generic method so the wildcard type is captured, letting the entities and the
    // save call share one type T.
    return runParametrized(task);
  }

  /**
   * One result per new transaction; a failure to save an entity marks only its own transaction.
   */
  private <T extends InputEntity> MultipleResults runParametrized(InputMonitorTask<T> task) {
    List<SingleResult> results = new ArrayList<>();
    for (T inputEntity : task.queryInputEntities()) {
      Transaction transaction = transactionOperation.newTransaction();
      // The transaction is set before the save, so the stored row carries the transaction_uuid
      // foreign key.
      inputEntity.setTransaction(transaction);
      results.add(transactionOperation.doAndUpdateTransaction(transaction,
          newTransaction -> task.saveInputEntity(inputEntity)));
    }
    return TaskResult.of(results);
  }
}
