package com.dorsadex.spoke.ctclient.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;

/**
 * Stand-in: a child instance of a business-process run (a step), with its properties (such as
 * "title" and "status"), its own children and the number of records it completed.
 */
@Data
public class IInstanceDTO {

    private Map<String, Object> properties;
    private List<IInstanceDTO> children;
    private Long competedSubmissions;

    public Optional<String> getPropertyAsString(String key) {
        return Optional.ofNullable(properties).map(values -> values.get(key)).map(String::valueOf);
    }
}
