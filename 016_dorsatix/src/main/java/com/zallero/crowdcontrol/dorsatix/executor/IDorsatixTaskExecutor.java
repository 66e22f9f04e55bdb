package com.zallero.crowdcontrol.dorsatix.executor;

/**
 * Runs one task item of a bot task.
 */
public interface IDorsatixTaskExecutor {

    /**
     * The exported rows, or the release date of a task to retry later; null when the run set neither.
     */
    DorsaTixTaskOutput executeDorsaTixTask(DorsatixTaskInput input) throws Exception;
}
