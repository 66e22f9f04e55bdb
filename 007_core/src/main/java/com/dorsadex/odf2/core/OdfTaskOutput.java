/*
 * Holds the rows a task hands back; the constructor is private, so instances come only from the
 * two factories.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.core.task.result.SingleResult;

import java.util.Collections;
import java.util.List;

/**
 * What a bot script hands back to the engine: one row per result, or none when the task is retried
 * later.
 */
public class OdfTaskOutput {

    private final List<SingleResult> results;

    private OdfTaskOutput(List<SingleResult> results) {
        this.results = results;
    }

    /**
     * Takes the rows of a MultipleResults as they are, one row per SingleResult.
     */
    public static OdfTaskOutput of(MultipleResults results) {
        return new OdfTaskOutput(results.getResults());
    }

    /**
     * An empty, unmodifiable list, so a task to be retried reports no rows.
     */
    public static OdfTaskOutput empty() {
        return new OdfTaskOutput(Collections.emptyList());
    }

    public List<SingleResult> getResults() {
        return results;
    }
}
