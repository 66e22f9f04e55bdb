package com.dorsadex.spa.jnative.worker.core.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: the worker core's task output, the rows handed on one downstream item each, or a request
 * to process the same task again after a delay.
 */
public class TaskOutputData {
    private final List<Map<String, JsonNode>> rows = new ArrayList<>();
    private Integer reprocessAfter;

    public void addRow(Map<String, JsonNode> row) {
        rows.add(row);
    }

    public void reprocessAfter(int seconds) {
        reprocessAfter = seconds;
    }

    public List<Map<String, JsonNode>> getRows() {
        return rows;
    }

    /**
     * @return the delay in seconds before the task is processed again, or null when it is done
     */
    public Integer getReprocessAfter() {
        return reprocessAfter;
    }
}
