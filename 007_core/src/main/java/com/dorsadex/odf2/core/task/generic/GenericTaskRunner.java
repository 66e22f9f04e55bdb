/*
 * Runs a GenericTask's own code, then returns a single result built from the injected task input
 * and output, without altering the transaction.
 */
package com.dorsadex.odf2.core.task.generic;

import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;

import javax.inject.Inject;

public class GenericTaskRunner implements OdfSingleResultTaskRunner<GenericTask> {

  private final TaskInput taskInput;
  private final TaskOutput taskOutput;

  @Inject
  public GenericTaskRunner(TaskInput taskInput, TaskOutput taskOutput) {
    this.taskInput = taskInput;
    this.taskOutput = taskOutput;
  }

  @Override
  public SingleResult run(GenericTask task) {
    task.run();

    // An exception from task.run() propagates uncaught, so no result is built for a failing task.
    return OdfSingleResultTaskRunner.singleUnchangedTransaction(taskInput, taskOutput);
  }
}
