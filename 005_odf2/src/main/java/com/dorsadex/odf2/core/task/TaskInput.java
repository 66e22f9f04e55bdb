/*
 * Extends the engine-level task input with two helpers: reading a column back from JSON into a
 * given type, and starting a result row that carries the transaction id and status forward. Both
 * use the inherited variable lookups over the injected BindingReader.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.dorsatix.BindingReader;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

/**
 * The input columns of the task, as the engine hands them to its script.
 */
public class TaskInput extends com.dorsadex.odf2.core.dorsatix.TaskInput {

    /**
     * ObjectMapper is thread-safe once configured, so one shared instance serves every read.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Inject
    public TaskInput(BindingReader bindingReader) {
        super(bindingReader);
    }

    /**
     * A column written with {@link SingleResult#withJsonColumn(String, Object)}.
     */
    public <T> T getRequiredVariable(String name, Class<T> type) {
        try {
            // Uses the inherited one-argument lookup for the raw text; e.g. a column holding
            // {"a":1} read as a Map gives a=1.
            return OBJECT_MAPPER.readValue(getRequiredVariable(name), type);
        } catch (JsonProcessingException e) {
            // Malformed JSON, or JSON that does not fit the type, becomes an unchecked
            // OdfException naming the variable and the type.
            throw new OdfException(String.format("Variable '%s' does not hold %s as JSON", name, type), e);
        }
    }

    /**
     * The transaction the input names, carried on to the next step.
     */
    public SingleResult asResult() {
        SingleResult result = OdfOutput.result();
        // Only these two variables are copied, in this order; other input variables are not
        // carried.
        for (TaskVariable variable : new TaskVariable[]{TaskVariable.TRANSACTION_ID, TaskVariable.TRANSACTION_STATUS}) {
            // An absent variable adds no column, so the row may hold none, one or both; each
            // column is named by the TaskVariable's toString.
            getVariable(variable).ifPresent(value -> result.withColumn(variable.toString(), value));
        }
        return result;
    }
}
