package com.dorsadex.spoke.ctclient.model;

import lombok.Data;

/**
 * Stand-in: a page of result records; only the total over all pages is read.
 */
@Data
public class PageResultDataRecordDTO {

    private Long totalElements;
}
