package com.dorsadex.spoke.ctclient.api;

import com.dorsadex.spoke.ctclient.ApiClient;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * Stand-in: management of Control Tower business processes.
 */
public class BpManagementApi {

    private final ApiClient apiClient;

    public BpManagementApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Defines a business process whose runs go through the given steps in order.
     *
     * @return uuid of the business process
     */
    public String createBpUsingPOST(List<String> stepTitles) {
        HttpUrl url = apiClient.url("bp-management").build();
        return apiClient.execute(apiClient.buildCall("POST", url, apiClient.json(stepTitles)), String.class);
    }

    public void deleteBpUsingDELETE(String uuid) {
        HttpUrl url = apiClient.url("bp-management/" + uuid).build();
        apiClient.execute(apiClient.buildCall("DELETE", url, null), null);
    }
}
