/*
 * Blocks in its constructor until the child instance of a business process for a matching step
 * reports COMPLETED, so a constructed object shows that the step passed.
 */
package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.Await;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;

import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Made once a business process has passed a step: the first step whose name matches, found as
 * {@link ChildInstances} finds it, has the status COMPLETED. Making it waits for that, and throws
 * IllegalStateException if the time runs out first.
 */
public class StepExpectations {

    private static final Logger logger = LoggerFactory.getLogger(StepExpectations.class);

    private static final String STEP_PASSED = "COMPLETED";

    StepExpectations(String uuid, Predicate<String> stepNamePredicate, Await await, ControlTowerApi controlTowerApi) {
        logger.info("{} until business process '{}' passes the step", await, uuid);

        BpInstancesApi bpInstancesApi = controlTowerApi.getService(BpInstancesApi.class);
        // Each poll fetches the child instances afresh. A missing step, a missing status or any
        // status other than exactly COMPLETED keeps the wait going; an exception from the call
        // ends it.
        boolean passed = await.toBecomeTrue(() -> new ChildInstances(bpInstancesApi.getChildInstancesUsingGET(uuid))
                .findInstance(stepNamePredicate)
                .flatMap(step -> step.getPropertyAsString("status"))
                .filter(STEP_PASSED::equals)
                .isPresent());

        // Running out of time throws, so the constructor never returns for a step that has not
        // passed.
        if (!passed) {
            throw new IllegalStateException(String.format("Business process '%s' has not passed the step in time", uuid));
        }
    }
}
