/*
 * Brings the children of a split back into their parent. Each child that reaches the task
 * registers its input entities under a key built from the parent's uuid. Until every child has
 * entities waiting, each child leaves unchanged. Once all have arrived, their entities are merged
 * into one output entity owned by the parent, the registrations are cleared, and the parent
 * becomes the result. RetryRequiredException is rethrown rather than recorded; any other failure
 * is recorded on the current child.
 */
package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.iteration.split.SplitTransactionRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class JoinByParentTransactionRunner implements OdfSingleResultTaskRunner<JoinByParentTransactionTask<?, ?>> {

  private final CurrentTransaction currentTransaction;
  private final TransactionRepository transactionRepository;
  private final JoinRepository joinRepository;
  private final TransactionOperation transactionOperation;

  @Inject
  public JoinByParentTransactionRunner(
      CurrentTransaction currentTransaction,
      TransactionRepository transactionRepository,
      JoinRepository joinRepository,
      TransactionOperation transactionOperation
  ) {
    this.currentTransaction = currentTransaction;
    this.transactionRepository = transactionRepository;
    this.joinRepository = joinRepository;
    this.transactionOperation = transactionOperation;
  }

  @Override
  public SingleResult run(JoinByParentTransactionTask<?, ?> task) {
    return runParametrized(task);
  }

  private <I extends OdfTransactionalEntity, O extends OdfTransactionalEntity> SingleResult runParametrized(
      JoinByParentTransactionTask<I, O> task
  ) {
    // A transaction outside the supported statuses passes through untouched, with nothing
    // registered.
    if (!SplitTransactionRunner.SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    Transaction transaction = currentTransaction.get();
    try {
      if (transaction.getParent() == null) {
        throw new OdfException(String.format("Transaction '%s' has no parent to join into", transaction.getUuid()));
      }
      // Reloaded by uuid because the child's foreign parent field carries only the parent's id.
      Transaction parent = transactionRepository.getRequiredTransactionById(transaction.getParent().getUuid());
      // The key is the same for all siblings: parent uuid P gives join-by-parent-P, so they gather
      // in one group.
      List<I> waiting = JoinTransactionRunner.registerAndFindWaiting(joinRepository, task.getInputEntityRepository(),
          transaction, "join-by-parent-" + parent.getUuid());

      // Each child passes on unchanged until the last one arrives; that one carries the parent on.
      Set<UUID> arrived = waiting.stream().map(entity -> entity.getTransaction().getUuid()).collect(Collectors.toSet());
      List<Transaction> children = transactionRepository.findByParentTransaction(parent);
      // Example: with children A, B and C, if only A's and C's entities are waiting, the check
      // fails; once B arrives, all three are present. A child with no input entities never counts
      // as arrived.
      if (!children.stream().map(OdfEntity::getUuid).allMatch(arrived::contains)) {
        return transactionOperation.unchangedTransactionOutput();
      }

      O output = task.transformEntities(waiting);
      output.setTransaction(parent);
      task.getOutputEntityRepository().create(output);
      // Registrations are deleted only after the output is created, so the group cannot be joined
      // a second time by a later arrival.
      joinRepository.deleteAllByEntities(waiting);
      return transactionOperation.transactionOutput(parent);
    } catch (RetryRequiredException e) {
      throw e;
    } catch (Exception e) {
      return transactionOperation.exceptionOutput(transaction, e);
    }
  }
}
