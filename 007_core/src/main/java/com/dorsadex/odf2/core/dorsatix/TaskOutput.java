/*
 * Collects output column values in insertion order, along with the binding names of TaskVariables
 * to remove. Setting a column twice keeps its first position but stores the newer value. Columns
 * are handed out read-only, while the removal set is returned as the field itself.
 */
package com.dorsadex.odf2.core.dorsatix;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TaskOutput {

    private final Map<String, String> columns = new LinkedHashMap<>();
    private final Set<String> variablesToRemove = new HashSet<>();

    public void setColumn(String name, String value) {
        columns.put(name, value);
    }

    public Map<String, String> getColumns() {
        return Collections.unmodifiableMap(columns);
    }

    public void markVariableForRemoval(TaskVariable variable) {
        variablesToRemove.add(variable.toString());
    }

    public Set<String> getVariablesToRemove() {
        return variablesToRemove;
    }
}
