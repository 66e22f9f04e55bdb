/*
 * Stores a random value in the cache and reports both the key and the value. The key is a fixed
 * prefix plus five random characters. The value is offered through the supplier passed to
 * CacheService.get. The key and value go out as "cache_key" and "expected_cached_value" columns,
 * so a later step can read the cache and compare.
 */
package com.dorsadex.odf2.jnw.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.service.CacheService;
import com.dorsadex.odf2.service.ControlTowerServicesModule;

import javax.inject.Inject;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Type: Adhoc
 *
 */
@BotTask
@Requires(ControlTowerServicesModule.class)
public class Odf2PutToCacheTask implements AdHocTask {

    private final CacheService cacheService;

    @Inject
    public Odf2PutToCacheTask(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        // The random suffix keeps each run's key separate from earlier runs, for example
        // "odf2-jnw-regression-cached-value-Xy3k9".
        var cacheKey = "odf2-jnw-regression-cached-value-" + RandomStringUtils.randomAlphanumeric(5);
        var expectedCachedValue = RandomStringUtils.randomAlphanumeric(5);
        // The value returned by get is ignored. Only the call with the supplier matters here.
        cacheService.<String>get(cacheKey, () -> expectedCachedValue);

        return taskInput.asResult()
                .withColumn("cache_key", cacheKey)
                .withColumn("expected_cached_value", expectedCachedValue);
    }
}
