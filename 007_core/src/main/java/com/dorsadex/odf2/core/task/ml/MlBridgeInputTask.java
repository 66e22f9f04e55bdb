/*
 * Lets an implementer choose the business entity for a transaction id, the model id and the
 * failure policy that MlBridgeInputRunner writes as output columns.
 */
package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.UUID;

public interface MlBridgeInputTask<T extends BusinessEntity> extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return MlBridgeInputRunner.class;
  }

  T getEntity(UUID transactionId);

  /**
   * By default the model id is the entity's external id; override this to send another value.
   */
  default String getModelId(T entity) {
    return entity.getExternalId();
  }

  /**
   * Determines what to do if message fails in ML engine.
   */
  default boolean goForwardOnFailure() {
    return false;
  }
}
