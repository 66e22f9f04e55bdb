package com.dorsadex.odf2.core.task.result;

import java.util.List;

/**
 * The result rows of a task run, one per transaction.
 */
public interface MultipleResults {
    List<SingleResult> getResults();
}
