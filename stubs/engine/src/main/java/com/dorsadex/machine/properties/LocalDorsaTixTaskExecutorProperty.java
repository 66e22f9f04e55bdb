package com.dorsadex.machine.properties;

import lombok.Data;

/**
 * Stand-in: the bot machine's settings of the local task executor: script cache, execution metrics and
 * HTTP timeouts (milliseconds).
 */
@Data
public class LocalDorsaTixTaskExecutorProperty {
    private boolean scriptsCacheAvaliable;
    private long cacheExpireTime;
    private boolean collectExecutionMetrics;
    private int socketTimeout = 60_000;
    private long connectionManagerTimeout = 60_000;
    private int connectionTimeout = 60_000;
}
