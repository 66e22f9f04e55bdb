/*
 * Carries no data, so its type is all that an instance holds.
 */
package com.zallero.crowdcontrol.dorsatix.classpath;

import java.io.Serializable;

/**
 * Dependencies of a bot config that the bot resolves from its project before the run.
 */
public class ProjectDependencies implements Serializable {
    private static final long serialVersionUID = 1L;
}
