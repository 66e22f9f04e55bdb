package com.zallero.crowdcontrol.dorsatix.plugin.selenium;

import org.dorsatix.runtime.plugins.AbstractPlugin;

/**
 * The {@code <robotics-flow>} plugin, which runs robots on the robotics fleet.
 */
public abstract class RoboticsFlowPlugin extends AbstractPlugin {
}
