/*
 * Splits the current transaction into child transactions, one per output entity. Input entities of
 * the current transaction are loaded through the task's input repository and turned by the task
 * into zero or more outputs. Each output gets a fresh child transaction. If any child is made, the
 * parent is marked SPLIT and the children become the results; otherwise the transaction passes on
 * unchanged.
 */
package com.dorsadex.odf2.core.task.iteration.split;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.SplitStatus;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.OrmLiteRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SplitTransactionRunner implements OdfTaskRunner<SplitTransactionTask<?, ?>> {

  /**
   * Transactions outside these three in-progress statuses are passed through unchanged, and no
   * repository is touched.
   */
  public static final Predicate<CurrentTransaction> SUPPORTED_STATUS =
      TransactionStatus.anyAppliesTo(TransactionStatus.INTAKE_IN_PROGRESS, TransactionStatus.PROCESSING_IN_PROGRESS,
          TransactionStatus.SUBMISSION_IN_PROGRESS);

  private final CurrentTransaction currentTransaction;
  private final TransactionRepository transactionRepository;
  private final TransactionOperation transactionOperation;
  private final TransactionBuilder transactionBuilder;

  @Inject
  public SplitTransactionRunner(
      CurrentTransaction currentTransaction,
      TransactionRepository transactionRepository,
      TransactionOperation transactionOperation,
      TransactionBuilder transactionBuilder
  ) {
    this.currentTransaction = currentTransaction;
    this.transactionRepository = transactionRepository;
    this.transactionOperation = transactionOperation;
    this.transactionBuilder = transactionBuilder;
  }

  @Override
  public MultipleResults run(SplitTransactionTask<?, ?> task) {
    // Delegates to a generic method so the task's wildcard types are captured as T and O, letting
    // the input and output repositories type-check together.
    return runParametrized(task);
  }

  private <T extends OdfTransactionalEntity, O extends OdfTransactionalEntity> MultipleResults runParametrized(
      SplitTransactionTask<T, O> task
  ) {
    if (!SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    Transaction transaction = currentTransaction.get();
    try {
      TransactionalEntityRepository<T> inputEntityRepository = task.getInputEntityRepository();
      TransactionalEntityRepository<O> outputEntityRepository = task.getOutputEntityRepository();

      // flatMap lets one input yield several outputs or none; all outputs are collected before any
      // child is created, so a failing splitEntity leaves no children behind.
      List<O> splitEntities = inputEntityRepository.findByTransactionId(transaction.getUuid()).stream()
          .flatMap(task::splitEntity)
          .collect(Collectors.toList());

      List<SingleResult> childTransactions = splitEntities.stream()
          .map(entity -> createChildTransaction(entity, transaction, outputEntityRepository))
          .collect(Collectors.toList());

      // Example: two inputs splitting into 3 and 0 entities give three children and a SPLIT
      // parent; if every input yields nothing, the parent is not updated.
      if (!childTransactions.isEmpty()) {
        transaction.setSplitStatus(SplitStatus.SPLIT);
        transactionRepository.update(transaction);
        return TaskResult.of(childTransactions);
      }

      return transactionOperation.unchangedTransactionOutput();
    } catch (RetryRequiredException e) {
      throw e;
    } catch (Exception e) {
      return transactionOperation.exceptionOutput(transaction, e);
    }

  }

  private <T extends OdfTransactionalEntity> SingleResult createChildTransaction(
      T entity,
      Transaction parent,
      OrmLiteRepository<T> entityRepository
  ) {
    // The child is persisted before the entity is pointed at it; an entity whose uuid already
    // exists is updated rather than inserted, so an input entity reused as output is moved to the
    // child.
    Transaction child = transactionBuilder.byParent(parent);
    transactionRepository.create(child);

    entity.setTransaction(child);
    if (entityRepository.existsById(entity.getUuid())) {
      entityRepository.update(entity);
    } else {
      entityRepository.create(entity);
    }

    return transactionOperation.transactionOutput(child);
  }
}
