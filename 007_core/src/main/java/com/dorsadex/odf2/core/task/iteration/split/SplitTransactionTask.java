/*
 * Contract for a task that fans a transaction out: the implementer supplies input and output
 * repositories and a splitEntity function mapping one input entity to a stream of outputs, all run
 * by SplitTransactionRunner.
 */
package com.dorsadex.odf2.core.task.iteration.split;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;
import java.util.stream.Stream;

public interface SplitTransactionTask<T extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
    extends OdfTask {
  @Override
  default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
    return SplitTransactionRunner.class;
  }

  /**
   * Never returns normally; when called from splitEntity, the runner aborts the split and rethrows
   * for a delayed retry.
   */
  default void cancelAndRetryAfter(Duration delayBeforeRetry) {
    throw new RetryRequiredException(delayBeforeRetry);
  }

  TransactionalEntityRepository<T> getInputEntityRepository();

  TransactionalEntityRepository<O> getOutputEntityRepository();

  Stream<O> splitEntity(T inputEntity);
}
