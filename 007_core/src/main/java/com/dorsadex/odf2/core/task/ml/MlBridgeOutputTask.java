package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

/**
 * Handlers receive empty strings, never null, for absent values; at most one handler runs per
 * invocation, none if the entity cannot be found.
 */
public interface MlBridgeOutputTask<T extends BusinessEntity> extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return MlBridgeOutputRunner.class;
  }

  /**
   * @return Repository of your business entity, used to look up the entity processed by the ML engine.
   */
  TransactionalEntityRepository<T> getBusinessEntityRepository();

  /**
   * The method is called with the model result when the model returned no error.
   */
  void processModelResult(String modelResult, String processTime, String correlationId, T entity);

  /**
   * The method is called with the model error when the model returned an error.
   */
  void processModelError(String modelError, String processTime, String correlationId, T entity);
}
