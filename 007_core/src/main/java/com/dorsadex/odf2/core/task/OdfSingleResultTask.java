/*
 * Narrows the runner type so that these tasks always run on single-result runners.
 */
package com.dorsadex.odf2.core.task;

/**
 * A task whose runner gives exactly one result row.
 */
public interface OdfSingleResultTask extends OdfTask {
  @Override
  Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass();
}
