package com.dorsadex.odf2.core.task.result;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One result row: the output columns in order, and the input variables the next step must not get.
 */
public class SingleResult implements MultipleResults {

    private final Map<String, String> columns;
    private final Set<String> variablesToRemove;

    public SingleResult(Map<String, String> columns, Set<String> variablesToRemove) {
        this.columns = Collections.unmodifiableMap(columns);
        this.variablesToRemove = Collections.unmodifiableSet(variablesToRemove);
    }

    public Map<String, String> getColumns() {
        return columns;
    }

    public Set<String> getVariablesToRemove() {
        return variablesToRemove;
    }

    @Override
    public List<SingleResult> getResults() {
        return Collections.singletonList(this);
    }
}
