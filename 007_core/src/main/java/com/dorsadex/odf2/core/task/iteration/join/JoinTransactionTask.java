/*
 * Contract for a keyed join. getKey groups the waiting entities, chooseEntitiesForJoin decides
 * when and what to merge, and transformEntities builds the merged entity. The two repositories
 * read the inputs and store the output. The runner attaches the output to a new transaction before
 * storing it.
 */
package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.Collection;

/**
 * Joins entities of several transactions into one output entity with a transaction of its own. The
 * entities of each transaction that reaches the task wait under the key until the task chooses them.
 */
public interface JoinTransactionTask<I extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
    extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return JoinTransactionRunner.class;
  }

  String getKey();

  TransactionalEntityRepository<I> getInputEntityRepository();

  TransactionalEntityRepository<O> getOutputEntityRepository();

  /**
   * Gets every entity waiting under the key; an empty result keeps them all waiting.
   */
  Collection<I> chooseEntitiesForJoin(Collection<I> entities);

  /**
   * Called only with a non-empty choice.
   */
  O transformEntities(Collection<I> entities);
}
