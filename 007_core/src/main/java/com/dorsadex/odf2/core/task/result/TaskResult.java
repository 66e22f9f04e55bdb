/*
 * Wraps a list of result rows as MultipleResults. The static of is the only way to build one, and
 * getResults returns a read-only view.
 */
package com.dorsadex.odf2.core.task.result;

import java.util.Collections;
import java.util.List;

public final class TaskResult implements MultipleResults {

    private final List<SingleResult> results;

    private TaskResult(List<SingleResult> results) {
        // The list is wrapped, not copied, so later changes the caller makes to the passed list
        // show through this view.
        this.results = Collections.unmodifiableList(results);
    }

    public static MultipleResults of(List<SingleResult> results) {
        return new TaskResult(results);
    }

    @Override
    public List<SingleResult> getResults() {
        return results;
    }
}
