package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.task.result.MultipleResults;

/**
 * Defines a specific converter of a {@link OdfTask} to the {@link MultipleResults}. Each task must specify its runner
 * (see {@link OdfTask#getRunnerClass()}), so the actual {@link #run(OdfTask) run} is performed by the task runner.
 *
 * @param <T> The class of a task being ran denoting what task type the defined runner should be applied to
 * @see OdfTask
 */
public interface OdfTaskRunner<T extends OdfTask> {
  /**
   * Runs on a given task performing a specific task action for that and returning the results
   *
   * @param task the task that needs to be converted to the results
   * @return The results of running the task action
   */
  MultipleResults run(T task);
}
