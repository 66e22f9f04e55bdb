package com.dorsadex.spoke.ctclient.api;

import com.dorsadex.spoke.ctclient.ApiCallback;
import com.dorsadex.spoke.ctclient.ApiClient;
import com.dorsadex.spoke.ctclient.model.BPInstanceDTO;
import com.dorsadex.spoke.ctclient.model.IInstanceDTO;
import com.dorsadex.spoke.ctclient.model.InstanceUpdateDTO;
import com.dorsadex.spoke.ctclient.model.ResultDataDTO;
import com.dorsadex.spoke.ctclient.model.ResultDataFetchingParam;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;

/**
 * Stand-in: business-process instances of Control Tower: details, input, run, end, child step
 * instances and result data. The sort and search arguments of the result calls are not served;
 * callers pass null.
 */
public class BpInstancesApi {

    private final ApiClient apiClient;

    public BpInstancesApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public BPInstanceDTO getBPInstanceUsingGET(String uuid, List<String> expand) {
        HttpUrl.Builder url = apiClient.url("bp-instances/" + uuid);
        expand.forEach(value -> url.addQueryParameter("expand", value));
        return apiClient.execute(apiClient.buildCall("GET", url.build(), null), BPInstanceDTO.class);
    }

    public ResultDataDTO getBPInstanceFinalResultsUsingPOST(String uuid, Integer page, Integer size, String sort,
                                                            String search, ResultDataFetchingParam body) {
        HttpUrl url = apiClient.url("bp-instances/" + uuid + "/final-results")
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("size", String.valueOf(size))
                .build();
        return apiClient.execute(apiClient.buildCall("POST", url, apiClient.json(body)), ResultDataDTO.class);
    }

    /**
     * Builds the download request of the result data in the given format; the answer's body is the
     * file.
     */
    public Call downloadBPInstanceResultDataUsingPOSTCall(String uuid, String format, String sort, String search,
                                                         ResultDataFetchingParam body, ApiCallback<?> callback) {
        HttpUrl url = apiClient.url("bp-instances/" + uuid + "/result-data")
                .addQueryParameter("format", format)
                .build();
        return apiClient.buildCall("POST", url, apiClient.json(body));
    }

    public List<IInstanceDTO> getChildInstancesUsingGET(String uuid) {
        HttpUrl url = apiClient.url("bp-instances/" + uuid + "/children").build();
        return apiClient.execute(apiClient.buildCall("GET", url, null),
                new TypeReference<List<IInstanceDTO>>() { }.getType());
    }

    public void updateInstanceUsingPUT(String uuid, InstanceUpdateDTO body) {
        HttpUrl url = apiClient.url("bp-instances/" + uuid).build();
        apiClient.execute(apiClient.buildCall("PUT", url, apiClient.json(body)), null);
    }

    /**
     * Starts a run of the business process.
     *
     * @return uuid of the new run instance
     */
    public String runBusinessProcessUsingPUT(String uuid) {
        HttpUrl url = apiClient.url("bp-instances/" + uuid + "/run").build();
        return apiClient.execute(apiClient.buildCall("PUT", url, apiClient.json(null)), String.class);
    }

    public void endUsingPUT(List<String> uuids) {
        HttpUrl url = apiClient.url("bp-instances/end").build();
        apiClient.execute(apiClient.buildCall("PUT", url, apiClient.json(uuids)), null);
    }
}
