/*
 * Contract of an intake task. The runner fetches candidates with queryInputEntities, creates one
 * transaction per entity, then calls saveInputEntity for each. The default getRunnerClass fixes
 * which runner is used.
 */
package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;

import java.util.Collection;

/**
 * Brings new input in: each input entity the task finds comes in with a transaction of its own.
 */
public interface InputMonitorTask<T extends InputEntity> extends OdfTask {
  @Override
  default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
    return InputMonitorRunner.class;
  }

  Collection<T> queryInputEntities();

  /**
   * Called with the entity's new transaction already set on it.
   */
  void saveInputEntity(T inputEntity);
}
