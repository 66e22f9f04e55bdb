/*
 * Starts another business process, named by the required input variable
 * "bp_definition_uuid_to_start", and writes the started run's UUID to the output column
 * "bp_started_run_uuid". The constructor gets a pool runner for this class's key. run() first
 * reads the input, then does its work inside that runner. There, a cache lookup keyed by the
 * current run's UUID wraps the start call in its supplier. The same output is written whether the
 * run UUID comes from a fresh start or from the cache.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.dorsatix.BpRunId;
import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.service.CacheService;
import com.dorsadex.odf2.core.dorsatix.service.ControlTowerTaskService;
import com.dorsadex.odf2.core.dorsatix.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.core.dorsatix.service.pool.PoolObjectRunner;

import java.util.Collections;
import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
public class StartBusinessProcessTask implements GenericTask {

    public static final String PARAM_BP_DEFINITION_UUID_TO_START = "bp_definition_uuid_to_start";
    /**
     * The fully qualified class name is used twice: to get the runner and as the only key passed
     * to execute. Every instance of this task therefore asks for the same pool key.
     */
    private static final String POOL_KEY = StartBusinessProcessTask.class.getName();

    private final TaskInput taskInput;
    private final TaskOutput taskOutput;
    private final PoolObjectRunner poolObjectRunner;

    private final CacheService cacheService;
    private final ControlTowerTaskService ctTaskService;
    private final Logger logger;
    private final UUID bpRunUuid;

    @Inject
    public StartBusinessProcessTask(TaskInput taskInput,
                                    TaskOutput taskOutput,
                                    PoolObjectFactory poolObjectFactory,
                                    CacheService cacheService,
                                    ControlTowerTaskService ctTaskService,
                                    Logger logger,
                                    @BpRunId UUID bpRunUuid) {
        this.taskInput = taskInput;
        this.taskOutput = taskOutput;
        // The runner is fetched once, at construction, and is reused by each call to run().
        this.poolObjectRunner = poolObjectFactory.runner(POOL_KEY);
        this.cacheService = cacheService;
        this.ctTaskService = ctTaskService;
        this.logger = logger;
        this.bpRunUuid = bpRunUuid;
    }

    @Override
    public void run() {
        // The variable is read before entering the pool runner, so the lambdas capture a value
        // that is already resolved.
        String bpUuidToStart = taskInput.getRequiredVariable(PARAM_BP_DEFINITION_UUID_TO_START);

        // the cache keyed by this run's UUID ensures the process is started only once per run
        poolObjectRunner.execute(Collections.singletonList(POOL_KEY), poolObject -> {
            // The cache key depends only on the current run's UUID, not on bpUuidToStart. Within
            // one run, any later lookup gets whatever run UUID was stored first.
            String secondBpRunUUID = cacheService.get(bpRunUuid.toString(), () -> {
                logger.info("Starting '{}' Business Process", bpUuidToStart);
                // A fixed two-line literal is passed unchanged as the second argument to
                // startTask.
                String runUuid = ctTaskService.startTask(bpUuidToStart, "empty\nempty");
                logger.info("Business Process '{}' is started", bpUuidToStart);
                return runUuid;
            });

            logger.info("Started Business Process Run UUID '{}'", secondBpRunUUID);
            // This value is set both when the process was just started and when it was taken from
            // the cache.
            taskOutput.setColumn("bp_started_run_uuid", secondBpRunUUID);
        });
    }

}
