/*
 * Joins entities of transactions that meet under a task-chosen key. Every transaction that reaches
 * the task registers its input entities under the key, and the task then picks from all waiting
 * entities. A non-empty pick is merged into one output entity owned by a newly created
 * transaction, and the pick's registrations are deleted. The helper registerAndFindWaiting is
 * shared with JoinByParentTransactionRunner. RetryRequiredException passes through; other failures
 * are recorded on the current transaction.
 */
package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.iteration.split.SplitTransactionRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class JoinTransactionRunner implements OdfSingleResultTaskRunner<JoinTransactionTask<?, ?>> {

  private final CurrentTransaction currentTransaction;
  private final TransactionRepository transactionRepository;
  private final JoinRepository joinRepository;
  private final TransactionOperation transactionOperation;
  private final TransactionBuilder transactionBuilder;

  @Inject
  public JoinTransactionRunner(
      CurrentTransaction currentTransaction,
      TransactionRepository transactionRepository,
      JoinRepository joinRepository,
      TransactionOperation transactionOperation,
      TransactionBuilder transactionBuilder
  ) {
    this.currentTransaction = currentTransaction;
    this.transactionRepository = transactionRepository;
    this.joinRepository = joinRepository;
    this.transactionOperation = transactionOperation;
    this.transactionBuilder = transactionBuilder;
  }

  @Override
  public SingleResult run(JoinTransactionTask<?, ?> task) {
    return runParametrized(task);
  }

  private <I extends OdfTransactionalEntity, O extends OdfTransactionalEntity> SingleResult runParametrized(
      JoinTransactionTask<I, O> task
  ) {
    if (!SplitTransactionRunner.SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    Transaction transaction = currentTransaction.get();
    try {
      List<I> waiting = registerAndFindWaiting(joinRepository, task.getInputEntityRepository(), transaction,
          task.getKey());
      // The pick may be any subset of the waiting entities, including those of earlier
      // transactions. Entities not chosen stay registered for later runs.
      Collection<I> chosen = task.chooseEntitiesForJoin(waiting);
      if (chosen.isEmpty()) {
        // The current transaction then continues as it was, with its entities left waiting.
        return transactionOperation.unchangedTransactionOutput();
      }

      // The joined entity goes on in a new transaction, in the status of the one that completed the join.
      Transaction joined = transactionRepository.create(transactionBuilder.byStatus(transaction.getStatus()));
      O output = task.transformEntities(chosen);
      output.setTransaction(joined);
      task.getOutputEntityRepository().create(output);
      // Removing the registrations after the output is saved keeps the chosen entities from being
      // joined twice.
      joinRepository.deleteAllByEntities(chosen);
      return transactionOperation.transactionOutput(joined);
    } catch (RetryRequiredException e) {
      throw e;
    } catch (Exception e) {
      return transactionOperation.exceptionOutput(transaction, e);
    }
  }

  /**
   * Registers the transaction's entities under the key and gives every entity waiting under it.
   */
  static <I extends OdfTransactionalEntity> List<I> registerAndFindWaiting(
      JoinRepository joinRepository,
      TransactionalEntityRepository<I> inputEntityRepository,
      Transaction transaction,
      String key
  ) {
    // Registration comes before reading, so the result includes the current transaction's own
    // entities.
    inputEntityRepository.findByTransactionId(transaction.getUuid())
        .forEach(entity -> joinRepository.createJoinEntity(entity, key));
    return joinRepository.findAllByKey(key).stream()
        .map(joinEntity -> inputEntityRepository.getRequiredEntityById(joinEntity.getEntityId()))
        .collect(Collectors.toList());
  }
}
