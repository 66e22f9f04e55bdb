/*
 * Wraps the service calls a single run needs: uploading an input file, attaching it to an
 * instance, starting the instance and deleting it. BusinessProcess calls them in that order. The
 * APIs are fetched once from the shared ControlTowerApi at construction.
 */
package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.Await;
import com.dorsadex.spoke.ctclient.ApiException;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;
import com.dorsadex.spoke.ctclient.api.BpManagementApi;
import com.dorsadex.spoke.ctclient.api.DataStoreInternalRestControllerApi;
import com.dorsadex.spoke.ctclient.api.FileuploadsApi;
import com.dorsadex.spoke.ctclient.model.InstanceUpdateDTO;
import com.dorsadex.spoke.ctclient.model.UploadDataDTO;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RunBusinessProcessClient {

    private static final Logger logger = LoggerFactory.getLogger(RunBusinessProcessClient.class);

    private final ControlTowerApi controlTowerApi;

    private final BpInstancesApi bpInstancesApi;
    private final FileuploadsApi fileuploadsApi;
    private final BpManagementApi bpManagementApi;
    private final DataStoreInternalRestControllerApi datastoreApi;

    public RunBusinessProcessClient(ControlTowerApi controlTowerApi) {
        this.controlTowerApi = controlTowerApi;
        this.bpInstancesApi = controlTowerApi.getService(BpInstancesApi.class);
        this.fileuploadsApi = controlTowerApi.getService(FileuploadsApi.class);
        this.bpManagementApi = controlTowerApi.getService(BpManagementApi.class);
        this.datastoreApi = controlTowerApi.getService(DataStoreInternalRestControllerApi.class);
    }

    public void updateBusinessProcessInputData(String businessProcessUuid, String dataFileUuid) {
        logger.info("Update business process '{}' input data wih data file '{}'", businessProcessUuid, dataFileUuid);
        bpInstancesApi.updateInstanceUsingPUT(businessProcessUuid, createRequestInput(dataFileUuid));
    }

    public UploadDataDTO uploadInputData(File inputDataFile, Await await) {
        logger.info("Upload input data file '{}', {})", inputDataFile, await);

        // The upload call is handed to await as a supplier, and only a non-null UploadDataDTO
        // counts as done; if the wait ends without one, an IllegalStateException is thrown.
        return await.forSupplier(() -> fileuploadsApi.uploadFileUsingPOST(inputDataFile))
                .toReturn(Objects::nonNull)
                .orElseThrow(() -> new IllegalStateException("Uploading data takes more than specified time."));
    }

    public BusinessProcessRun run(String uuid) {
        logger.info("Run business process '{}'", uuid);

        // The run is identified by the uuid the start request returns, and that uuid is what
        // waitFor and stop later use.
        return new BusinessProcessRun(bpInstancesApi.runBusinessProcessUsingPUT(uuid), controlTowerApi);
    }

    public int delete(String uuid) {
        logger.info("Delete business process '{}'", uuid);

        // Success returns 200 without reading any status from the response. An ApiException is
        // logged and its code returned instead of rethrown.
        try {
            bpManagementApi.deleteBpUsingDELETE(uuid);
            return 200;
        } catch (ApiException errorResponse) {
            logger.error("Delete process fail with {} code and message: {}", errorResponse.getCode(), errorResponse.getMessage());
            return errorResponse.getCode();
        }
    }

    /**
     * The update names a saved file as the source, gives its uuid, and limits the update scopes to
     * FILE alone.
     */
    private InstanceUpdateDTO createRequestInput(String dataFileUuid) {
        InstanceUpdateDTO requestInput = new InstanceUpdateDTO();
        requestInput.setFileSource(InstanceUpdateDTO.FileSourceEnum.SAVED_FILE);
        requestInput.setFileUuid(dataFileUuid);
        requestInput.setUpdateScopes(Collections.singletonList(InstanceUpdateDTO.UpdateScopesEnum.FILE));
        return requestInput;
    }
}
