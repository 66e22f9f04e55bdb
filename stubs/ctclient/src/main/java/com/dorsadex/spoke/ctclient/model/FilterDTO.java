package com.dorsadex.spoke.ctclient.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in: a record filter; with no conditions it matches every record.
 */
@Data
public class FilterDTO {

    private Boolean matchAll;
    private List<Object> conditions;

    public FilterDTO matchAll(Boolean matchAll) {
        this.matchAll = matchAll;
        return this;
    }
}
