package com.dorsadex.odf2.core.task;

/**
 * Defines a unit of work that can be converted to a {@link MultipleResults}. So a task represents an action that
 * runs over an {@link #getRunnerClass() OdfTaskRunner} which converts the task action to the results.
 *
 * @see OdfTaskRunner
 */
public interface OdfTask {
  /**
   * @return The runner class that is responsible for converting this specific task to the results
   */
  Class<? extends OdfTaskRunner<?>> getRunnerClass();
}
