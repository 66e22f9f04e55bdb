package com.dorsadex.spoke.ctclient.model;

import lombok.Data;

/**
 * Stand-in: a column of the result data.
 */
@Data
public class ResultDataHeaderDTO {

    private String id;
}
