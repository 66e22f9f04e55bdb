package com.dorsadex.spoke.ctclient.model;

import lombok.Data;

/**
 * Stand-in: an uploaded file.
 */
@Data
public class UploadDataDTO {

    private String uuid;
}
