/*
 * Runs one existing business process instance, named by its uuid, against an input file. Each run
 * call uploads the file within an Await limit, attaches it to the instance, starts the instance
 * and then requests its deletion, returning a BusinessProcessRun that carries the uuid the start
 * request returned. The definition uuid is looked up through BpInstancesApi only when asked for.
 */
package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.Await;
import com.dorsadex.spoke.InputData;
import com.dorsadex.spoke.Lazy;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;
import com.dorsadex.spoke.ctclient.model.BPInstanceDTO;
import com.dorsadex.spoke.ctclient.model.UploadDataDTO;

import java.time.Duration;
import java.util.Collections;
import java.util.Objects;

import org.apiguardian.api.API;

public class BusinessProcess {

    /**
     * Upload limit of 30 seconds used by the zero- and one-argument run overloads.
     */
    private static final Await DEFAULT_UPLOAD_AWAIT = Await.atMost(Duration.ofSeconds(30));

    private final RunBusinessProcessClient businessProcessClient;
    private final BpInstancesApi bpInstancesApi;
    private final String uuid;
    private final Lazy<String> definitionUUID;

    @API(status = API.Status.INTERNAL)
    public BusinessProcess(ControlTowerApi api, String uuid) {
        this.businessProcessClient = api.getService(RunBusinessProcessClient.class);
        this.bpInstancesApi = api.getService(BpInstancesApi.class);
        this.uuid = Objects.requireNonNull(uuid);
        // Only a method reference is handed over here, so constructing a BusinessProcess sends no
        // request; retrieveDefinitionUuid runs through Lazy when getDefinitionUUID calls get.
        this.definitionUUID = new Lazy<>(this::retrieveDefinitionUuid);
    }

    @API(status = API.Status.INTERNAL)
    public String getUuid() {
        return uuid;
    }

    @API(status = API.Status.INTERNAL)
    public String getDefinitionUUID() {
        return definitionUUID.get();
    }

    /**
     * Run business process with empty data.
     *
     * @return business process traits
     */
    @API(status = API.Status.STABLE)
    public BusinessProcessRun run() {
        return run(InputData.empty());
    }

    /**
     * Run business process with enterable data.
     *
     * @param inputData data for running
     * @return business process traits
     */
    @API(status = API.Status.STABLE)
    public BusinessProcessRun run(InputData inputData) {
        return run(inputData, DEFAULT_UPLOAD_AWAIT);
    }

    /**
     * Run business process with waiting for file uploading.
     *
     * @param inputData data for running
     * @param await     time for waiting data completion
     * @return business process traits
     */
    @API(status = API.Status.STABLE)
    public BusinessProcessRun run(InputData inputData, Await await) {

        UploadDataDTO uploadDataDTO = businessProcessClient.uploadInputData(inputData.getFile(), await);

        // The steps run strictly in sequence: the uploaded file's uuid is attached to this
        // instance, and only then is the instance started.
        businessProcessClient.updateBusinessProcessInputData(uuid, uploadDataDTO.getUuid());
        BusinessProcessRun businessProcessRun = businessProcessClient.run(uuid);
        // delete reports failure through a log line and a returned code instead of an exception,
        // and that code is ignored here, so the run is returned even if deletion fails.
        businessProcessClient.delete(uuid);

        return businessProcessRun;
    }

    private String retrieveDefinitionUuid() {
        BPInstanceDTO bpInstance = bpInstancesApi.getBPInstanceUsingGET(uuid, Collections.emptyList());
        return bpInstance.getDefinitionUUID();
    }

}
