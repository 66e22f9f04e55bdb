/*
 * Lets a caller wrap arbitrary code as a task; GenericTaskRunner calls run() and passes the
 * transaction on unchanged.
 */
package com.dorsadex.odf2.core.task.generic;

import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

public interface GenericTask extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<GenericTask>> getRunnerClass() {
    return GenericTaskRunner.class;
  }

  void run();
}
