/*
 * Reads a finished business process's results in two steps. fetchResult gets a result description
 * whose column headers and record page later code reads. downloadResult then exports every one of
 * those columns as CSV into a local file through the ApiClient. Both requests use the
 * match-everything parameters from createParams: no filter conditions, and view type and
 * processing status ALL.
 */
package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.ctclient.ApiClient;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;
import com.dorsadex.spoke.ctclient.model.FilterDTO;
import com.dorsadex.spoke.ctclient.model.ResultDataDTO;
import com.dorsadex.spoke.ctclient.model.ResultDataFetchingParam;
import com.dorsadex.spoke.ctclient.model.ResultDataHeaderDTO;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BusinessProcessResultFetcher {
    private static final Logger logger = LoggerFactory.getLogger(BusinessProcessResultFetcher.class);

    private final BpInstancesApi bpInstancesApi;
    private final ApiClient apiClient;

    public BusinessProcessResultFetcher(ControlTowerApi controlTowerApi) {
        this.bpInstancesApi = controlTowerApi.getService(BpInstancesApi.class);
        this.apiClient = controlTowerApi.getApiClient();
    }

    public ResultDataDTO fetchResult(String uuid) {
        logger.info("Get final result of business process {}", uuid);
        // Passes 0 and 1 with no further options; callers read only the column headers and the
        // records page total from this response.
        return bpInstancesApi.getBPInstanceFinalResultsUsingPOST(uuid, 0, 1, null, null, createParams());
    }

    public Path downloadResult(String uuid, ResultDataDTO resultData) {
        // Column ids come from the earlier fetchResult response, so the export lists exactly the
        // columns that response declared; with no columns an empty id list is sent.
        List<String> columnsIds = getColumnsIdsToExport(resultData);
        ResultDataFetchingParam params = createParams(columnsIds);

        logger.info("Download result data of business process '{}'", uuid);
        Call dataDownloadCall = bpInstancesApi.downloadBPInstanceResultDataUsingPOSTCall(uuid, "CSV",
                null, null, params, null);
        // The request runs synchronously, and an IOException from executing it is rethrown as
        // IllegalStateException naming the process uuid.
        try {
            Response response = dataDownloadCall.execute();
            logger.info("Download file from response {}", response);
            return apiClient.downloadFileFromResponse(response).toPath();
        } catch (IOException e) {
            throw new IllegalStateException(String.format("Error occurred while trying to download result data from business process '%s'", uuid), e);
        }
    }

    private List<String> getColumnsIdsToExport(ResultDataDTO resultData) {
        List<ResultDataHeaderDTO> columns = resultData.getColumns();
        // A result without column headers yields no export ids rather than a NullPointerException.
        if (columns == null) {
            return Collections.emptyList();
        }
        return columns.stream()
                .map(ResultDataHeaderDTO::getId)
                .collect(Collectors.toList());
    }

    private static ResultDataFetchingParam createParams(List<String> columnsIds) {
        final ResultDataFetchingParam params = createParams();
        params.setExportColumnIds(columnsIds);
        return params;
    }

    /**
     * Builds new objects on each call, so setting export column ids on one params instance leaves
     * the params used by fetchResult untouched.
     */
    private static ResultDataFetchingParam createParams() {
        FilterDTO filter = new FilterDTO();
        filter.matchAll(true);
        filter.setConditions(Collections.emptyList());

        ResultDataFetchingParam params = new ResultDataFetchingParam();
        params.setFilter(filter);
        params.setViewType(ResultDataFetchingParam.ViewTypeEnum.ALL);
        params.setProcessingStatus(ResultDataFetchingParam.ProcessingStatusEnum.ALL);
        return params;
    }
}
