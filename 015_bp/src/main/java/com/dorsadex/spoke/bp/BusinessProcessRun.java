package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.Await;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;

import java.util.Collections;

import org.apiguardian.api.API;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity that contains info about concrete run of business process and can give some actions with it.
 */
public class BusinessProcessRun {

    private static final Logger logger = LoggerFactory.getLogger(BusinessProcessRun.class);

    private final String uuid;
    private final ControlTowerApi controlTowerApi;

    BusinessProcessRun(String uuid, ControlTowerApi controlTowerApi) {
        this.uuid = uuid;
        this.controlTowerApi = controlTowerApi;
    }

    @API(status = API.Status.INTERNAL)
    public String getUuid() {
        return uuid;
    }

    /**
     * Wait until specific conditions become either true or until given time runs out.
     *
     * @param await time to wait until conditions become true
     * @return instance of {@link BusinessProcessExpectations}
     * @see Await#forSupplier(java.util.function.Supplier)
     */
    @API(status = API.Status.STABLE)
    public BusinessProcessExpectations waitFor(Await await) {
        // Each call builds new expectations with its own Await, and this run keeps no state
        // between calls.
        return new BusinessProcessExpectations(uuid, await, controlTowerApi);
    }

    /**
     * Stop business process
     */
    @API(status = API.Status.EXPERIMENTAL)
    public void stop() {
        logger.info("Stop business process '{}'", uuid);

        // The end request takes a list, so this one uuid is wrapped in a singleton list.
        controlTowerApi.getService(BpInstancesApi.class)
                .endUsingPUT(Collections.singletonList(uuid));
    }
}
