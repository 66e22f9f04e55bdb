package com.dorsadex.jnw.toolkit.task.api;

import com.dorsadex.spa.jnative.worker.core.api.TaskInputData;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessorException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Stand-in: the toolkit's typed view of a task input whose values are JSON.
 */
public class JnwJsonInputData {

    public static final ObjectMapper DEFAULT_OBJECT_MAPPER = new ObjectMapper();

    private final TaskInputData taskInputData;
    private final ObjectMapper objectMapper;

    public JnwJsonInputData(TaskInputData taskInputData, ObjectMapper objectMapper) {
        this.taskInputData = taskInputData;
        this.objectMapper = objectMapper;
    }

    /**
     * @return the input value under the key mapped to the type, or null when the input has none
     */
    public <T> T getValueAsType(String key, TypeReference<T> type) throws TaskProcessorException {
        JsonNode value = taskInputData.getValue(key);
        try {
            return value == null ? null : objectMapper.readerFor(type).readValue(value);
        } catch (IOException e) {
            throw new TaskProcessorException(String.format("Input value '%s' is no %s", key, type.getType()), e);
        }
    }
}
