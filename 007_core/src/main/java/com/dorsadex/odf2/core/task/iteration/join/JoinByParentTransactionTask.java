/*
 * Contract for a join by parent. The runner reads waiting inputs through the input repository,
 * passes all children's entities to transformEntities at once, and stores the single result
 * through the output repository. No key is needed, since the runner builds it from the parent's
 * uuid.
 */
package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.Collection;

/**
 * Joins the entities of the child transactions of a split back into one output entity of their
 * parent, once every child has reached the task.
 */
public interface JoinByParentTransactionTask<I extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
    extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return JoinByParentTransactionRunner.class;
  }

  TransactionalEntityRepository<I> getInputEntityRepository();

  TransactionalEntityRepository<O> getOutputEntityRepository();

  O transformEntities(Collection<I> entities);
}
