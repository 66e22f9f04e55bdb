package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.Await;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;
import com.dorsadex.spoke.ctclient.model.BPInstanceDTO;

import java.util.Collections;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apiguardian.api.API;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity that contains info about actions or executions of business process after business process run.
 */
public class BusinessProcessExpectations {

    private static final Logger logger = LoggerFactory.getLogger(BusinessProcessExpectations.class);

    private final String uuid;
    private final Await await;
    private final ControlTowerApi controlTowerApi;

    BusinessProcessExpectations(String uuid, Await await, ControlTowerApi controlTowerApi) {
        this.uuid = uuid;
        this.await = await;
        this.controlTowerApi = controlTowerApi;
    }

    /**
     * Awaits for business process to complete.
     *
     * @return result of business process executing
     */
    @API(status = API.Status.STABLE)
    public BusinessProcessResult untilFinished() {
        logger.info("{} until completion of business process '{}'", await, uuid);

        BpInstancesApi bpInstancesApi = controlTowerApi.getService(BpInstancesApi.class);
        // An error flag throws inside the polled condition instead of returning false, so a failed
        // process is not reported as still running. A null flag or status counts as no error and
        // not completed.
        boolean success = await.toBecomeTrue(() -> {
            BPInstanceDTO details = bpInstancesApi.getBPInstanceUsingGET(uuid,
                    Collections.singletonList("BP_DETAILS"));

            if (Boolean.TRUE.equals(details.isErrors())) {
                throw new IllegalStateException(String.format("Business process '%s' failed with errors", uuid));
            }

            return Objects.equals(details.getBusinessProcessStatus(),
                    BPInstanceDTO.BusinessProcessStatusEnum.COMPLETED);
        });

        if (success) {
            // The details read in the condition are not kept, so a fresh copy is fetched to build
            // the result.
            BPInstanceDTO bpDetails = getBpDetails(uuid, bpInstancesApi);
            return BusinessProcessResult.successful(uuid, bpDetails, controlTowerApi);
        }
        return BusinessProcessResult.unsuccessful();
    }

    /**
     * Awaits for specific business process step passing.
     *
     * @param name name of a step to wait
     * @return instance of {@link StepExpectations}
     */
    @API(status = API.Status.STABLE)
    public StepExpectations untilStep(String name) {
        // Exact match only. A null name matches only a step whose name is null.
        return new StepExpectations(uuid, actualName -> Objects.equals(name, actualName), await, controlTowerApi);
    }

    /**
     * Awaits for specific business process step passing.
     *
     * @param namePattern regex of a step name to wait
     * @return instance of {@link StepExpectations}
     */
    @API(status = API.Status.EXPERIMENTAL, since = "1.0.10")
    public StepExpectations untilStep(Pattern namePattern) {
        // asPredicate uses find, so a partial match is enough. For example, "Extract" matches the
        // step "Extract data".
        return new StepExpectations(uuid, namePattern.asPredicate(), await, controlTowerApi);
    }

    private BPInstanceDTO getBpDetails(String uuid, BpInstancesApi bpInstancesApi) {
        return bpInstancesApi.getBPInstanceUsingGET(uuid, Collections.singletonList("BP_DETAILS"));
    }
}
