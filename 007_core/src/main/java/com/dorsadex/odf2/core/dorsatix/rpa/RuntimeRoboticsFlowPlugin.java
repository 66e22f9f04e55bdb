/*
 * Robotics-flow plugin whose body only delegates to its one robot plugin, so running the flow runs
 * the robot and returns its result. getRobotPlugin lets the runner set the task on that child
 * before each run.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import com.zallero.crowdcontrol.dorsatix.plugin.selenium.RoboticsFlowPlugin;

import org.dorsatix.definition.DorsaTixPluginDef;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.Variable;

class RuntimeRoboticsFlowPlugin extends RoboticsFlowPlugin
{
    private final RuntimeRobotPlugin robotPlugin;

    RuntimeRoboticsFlowPlugin( RoboticsFlowNode pluginNode, RuntimeRobotPlugin robotPlugin )
    {
        this.robotPlugin = robotPlugin;
        setDef( new DorsaTixPluginDef( pluginNode ) );
    }

    protected Variable executeBody( Scraper scraper, ScraperContext context )
    {
        return robotPlugin.executePlugin( scraper, context );
    }

    RuntimeRobotPlugin getRobotPlugin()
    {
        return robotPlugin;
    }
}
