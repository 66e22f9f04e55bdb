package com.dorsadex.spoke.ctclient.api;

import com.dorsadex.spoke.ctclient.ApiClient;
import com.dorsadex.spoke.ctclient.model.UploadDataDTO;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Stand-in: file uploads to Control Tower. The file goes as the request body, its name as a
 * parameter.
 */
public class FileuploadsApi {

    private final ApiClient apiClient;

    public FileuploadsApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public UploadDataDTO uploadFileUsingPOST(File file) {
        HttpUrl url = apiClient.url("fileuploads").addQueryParameter("name", file.getName()).build();
        RequestBody body = RequestBody.create(file, MediaType.get("application/octet-stream"));
        return apiClient.execute(apiClient.buildCall("POST", url, body), UploadDataDTO.class);
    }
}
