package com.dorsadex.odf2.core.task.output;

import com.dorsadex.odf2.core.task.result.MultipleResults;

/**
 * What a task hands back to its runner: the result rows of the run.
 */
public interface TaskRunnerOutput extends MultipleResults {
}
