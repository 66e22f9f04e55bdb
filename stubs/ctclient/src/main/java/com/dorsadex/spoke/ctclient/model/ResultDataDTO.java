package com.dorsadex.spoke.ctclient.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in: one page of the result data of a business-process run with its columns.
 */
@Data
public class ResultDataDTO {

    private PageResultDataRecordDTO records;
    private List<ResultDataHeaderDTO> columns;
}
