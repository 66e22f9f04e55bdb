package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.Collection;
import java.util.UUID;

/**
 * Converts the input entities of the current transaction into business entities of the same
 * transaction.
 */
public interface InputConverterTask<I extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
    extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return InputConverterRunner.class;
  }

  Collection<I> findInputEntities(UUID transactionId);

  Collection<O> processInputEntities(Collection<I> inputEntities);

  /**
   * Called with the current transaction already set on each entity.
   */
  void saveBusinessEntities(Collection<O> businessEntities);
}
