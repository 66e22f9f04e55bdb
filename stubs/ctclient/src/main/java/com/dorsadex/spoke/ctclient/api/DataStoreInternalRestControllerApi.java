package com.dorsadex.spoke.ctclient.api;

import com.dorsadex.spoke.ctclient.ApiClient;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Stand-in: the Control Tower datastores.
 */
public class DataStoreInternalRestControllerApi {

    private final ApiClient apiClient;

    public DataStoreInternalRestControllerApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Selects the rows of a datastore that have a value in the given column.
     */
    public List<Map<String, String>> selectUsingGET(String datastoreName, String column) {
        HttpUrl url = apiClient.url("datastores/" + datastoreName + "/rows")
                .addQueryParameter("column", column)
                .build();
        return apiClient.execute(apiClient.buildCall("GET", url, null),
                new TypeReference<List<Map<String, String>>>() { }.getType());
    }
}
