/*
 * A mutable output row: the same map and set are handed to the parent result class and kept here,
 * so the chained with-methods change what the parent reports. Columns keep insertion order, and
 * names in the removal set mark input variables the next step should not get.
 */
package com.dorsadex.odf2.core.task.output;

import com.dorsadex.odf2.core.OdfException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One result row that a task fills in place; the columns keep their order.
 */
public class SingleResult extends com.dorsadex.odf2.core.task.result.SingleResult implements TaskRunnerOutput {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final Map<String, String> columns;
    private final Set<String> variablesToRemove;

    public SingleResult() {
        this(new LinkedHashMap<>(), new LinkedHashSet<>());
    }

    /**
     * Parent and subclass share one map and one set; changing them here is what makes the parent
     * see the columns.
     */
    private SingleResult(Map<String, String> columns, Set<String> variablesToRemove) {
        super(columns, variablesToRemove);
        this.columns = columns;
        this.variablesToRemove = variablesToRemove;
    }

    public SingleResult withColumn(String name, String value) {
        // A repeated name overwrites the value but keeps its first position; returning this lets
        // calls chain.
        columns.put(name, value);
        return this;
    }

    /**
     * The column is dropped, and the next step does not get the input variable of that name either.
     */
    public SingleResult withoutColumn(String name) {
        columns.remove(name);
        // A name removed and later added again with withColumn stays in this set.
        variablesToRemove.add(name);
        return this;
    }

    /**
     * The value as JSON; {@link com.dorsadex.odf2.core.task.TaskInput#getRequiredVariable(String, Class)}
     * reads it back.
     */
    public SingleResult withJsonColumn(String name, Object value) {
        try {
            // E.g. a Map {a=1} becomes the column text {"a":1}, and a null value becomes the text
            // null.
            return withColumn(name, OBJECT_MAPPER.writeValueAsString(value));
        } catch (JsonProcessingException e) {
            // Serialization failures become an unchecked OdfException naming the column.
            throw new OdfException(String.format("Unable to write column '%s' as JSON", name), e);
        }
    }
}
