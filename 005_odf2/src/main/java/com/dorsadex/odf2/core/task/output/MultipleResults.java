/*
 * Collects output rows from a stream into one read-only list, e.g. a stream of
 * OdfOutput.result().withColumn(...) rows collected with toMultipleResults().
 */
package com.dorsadex.odf2.core.task.output;

import com.dorsadex.odf2.core.task.result.SingleResult;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Several result rows, e.g. one per transaction a task starts.
 */
public class MultipleResults implements TaskRunnerOutput {

    private final List<SingleResult> results;

    private MultipleResults(List<? extends SingleResult> results) {
        // A read-only view, not a copy; the private constructor leaves the collector as the only
        // way to build one.
        this.results = Collections.unmodifiableList(results);
    }

    public static Collector<com.dorsadex.odf2.core.task.output.SingleResult, ?, MultipleResults> toMultipleResults() {
        // An empty stream gives an empty list, not null.
        return Collectors.collectingAndThen(Collectors.toList(), MultipleResults::new);
    }

    @Override
    public List<SingleResult> getResults() {
        return results;
    }
}
