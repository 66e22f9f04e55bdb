package com.dorsadex.spoke.ctclient.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in: which result records and columns to fetch.
 */
@Data
public class ResultDataFetchingParam {

    private FilterDTO filter;
    private ViewTypeEnum viewType;
    private ProcessingStatusEnum processingStatus;
    private List<String> exportColumnIds;

    public enum ViewTypeEnum {
        ALL
    }

    public enum ProcessingStatusEnum {
        ALL
    }
}
