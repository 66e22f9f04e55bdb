package com.dorsadex.spa.jnative.worker.core.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

/**
 * Stand-in: the worker core's task input, the task's JSON values by key.
 */
public class TaskInputData {
    private final Map<String, JsonNode> values;

    public TaskInputData(Map<String, JsonNode> values) {
        this.values = values;
    }

    /**
     * @return the value under the key, or null when the task has none
     */
    public JsonNode getValue(String key) {
        return values.get(key);
    }
}
