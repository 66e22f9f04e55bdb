package com.dorsadex.jnw.toolkit.task.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;

/**
 * Stand-in: the toolkit's task output row, its values written as JSON.
 */
public class JnwJsonOutputRow extends LinkedHashMap<String, JsonNode> {
    private final transient ObjectMapper objectMapper;

    public JnwJsonOutputRow(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void putValue(String key, Object value) {
        put(key, objectMapper.valueToTree(value));
    }
}
