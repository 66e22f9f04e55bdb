package com.dorsadex.spa.core.execution.api.storage;

import java.nio.file.Path;

/**
 * Stand-in: the bot machine's local directories of task runs.
 */
public interface BotExecutionStorageService {

    Path getDorsaTixWorkingDir();

    /**
     * Where the jars of bot config bundles lie, by group, artifact and version.
     */
    Path getBotConfigBundleDir();
}
