/*
 * Hooks of a processing step over entities already stored. processBusinessEntities returns
 * nothing, so it must change the entities in place for the change to reach saveBusinessEntities.
 */
package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.Collection;
import java.util.UUID;

/**
 * Processes the business entities of the current transaction: the runner finds them, hands them to
 * processing, then saves them.
 */
public interface BusinessEntityProcessorTask<T extends OdfTransactionalEntity> extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return BusinessEntityProcessorRunner.class;
  }

  Collection<T> findBusinessEntities(UUID transactionId);

  void processBusinessEntities(Collection<T> businessEntities);

  void saveBusinessEntities(Collection<T> businessEntities);
}
