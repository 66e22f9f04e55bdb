/*
 * Runs a task by passing it through the wrapper, storing the result on the robot plugin, and then
 * executing the robotics-flow plugin with the scraper's current context. The wrapper is identity
 * unless the builder passes a ScreenCapturingTaskWrapper.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import com.dorsadex.rpa.driver.Driver;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.dorsatix.runtime.Scraper;

class RuntimeRpaRunner implements RpaRunner
{
    private final Scraper scraper;
    private final RuntimeRoboticsFlowPlugin roboticsPlugin;
    private final UnaryOperator<Consumer<Driver>> taskWrapper;

    RuntimeRpaRunner( Scraper scraper, RuntimeRoboticsFlowPlugin roboticsPlugin )
    {
        this( scraper, roboticsPlugin, UnaryOperator.identity() );
    }

    public RuntimeRpaRunner( Scraper scraper, RuntimeRoboticsFlowPlugin roboticsPlugin,
                             UnaryOperator<Consumer<Driver>> taskWrapper )
    {
        this.scraper = scraper;
        this.roboticsPlugin = roboticsPlugin;
        this.taskWrapper = taskWrapper;
    }

    @Override
    public void execute( Consumer<Driver> rpaTask )
    {
        // The task has to be set before executePlugin, because the robot plugin's body reads it
        // during that call. Each execute replaces the previous task.
        roboticsPlugin.getRobotPlugin().setTask( taskWrapper.apply( rpaTask ) );
        roboticsPlugin.executePlugin( scraper, scraper.getContext() );
    }
}
