/*
 * Robot plugin whose body runs a caller-supplied task against the current RPA driver. Capabilities
 * from the builder are added at construction. setTask must be called before the plugin runs, as
 * RuntimeRpaRunner does before each execution.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import com.zallero.crowdcontrol.dorsatix.plugin.selenium.RobotPlugin;
import com.dorsadex.rpa.driver.Driver;
import com.dorsadex.rpa.helpers.RPA;

import java.util.Map;
import java.util.function.Consumer;

import org.dorsatix.definition.DorsaTixPluginDef;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.EmptyVariable;
import org.dorsatix.runtime.variables.Variable;

class RuntimeRobotPlugin extends RobotPlugin
{
    private Consumer<Driver> rpaTask;

    RuntimeRobotPlugin( RobotNode pluginNode, Map<String, Object> customCapabilities )
    {
        setDef( new DorsaTixPluginDef( pluginNode ) );
        customCapabilities.forEach( this::addCapability );
    }

    void setTask( Consumer<Driver> rpaTask )
    {
        this.rpaTask = rpaTask;
    }

    protected Variable executeBody( Scraper scraper, ScraperContext context )
    {
        // The task returns nothing, so the plugin's result is always EmptyVariable.
        rpaTask.accept( RPA.driver() );
        return EmptyVariable.INSTANCE;
    }
}
