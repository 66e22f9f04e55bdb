/*
 * Wraps one Scraper so that adapters can execute nodes, add context variables and read the run's
 * sys and log, all against that scraper's shared context.
 */
package com.dorsadex.rpa.core.plugin;

import javax.inject.Inject;

import org.dorsatix.definition.XmlNode;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.variables.Variable;
import org.dorsatix.utils.SystemUtilities;
import org.slf4j.Logger;

/**
 * Runs plugin nodes built in code in the scraper of the current DorsaTix run.
 */
public class DorsaTixNodeExecutor {
    private final Scraper scraper;

    @Inject
    public DorsaTixNodeExecutor(Scraper scraper) {
        this.scraper = scraper;
    }

    /**
     * @return result of the plugin
     * @throws org.dorsatix.exception.PluginException if the plugin fails
     */
    public Variable execute(XmlNode node) {
        return scraper.execute(node);
    }

    public void putVariable(String name, Object value) {
        scraper.addVariableToContext(name, value);
    }

    /**
     * The run's "sys" variable.
     */
    public SystemUtilities getSys() {
        // A plain cast of the context entry: null when there is no sys entry, and
        // ClassCastException if it holds another type.
        return (SystemUtilities) scraper.getContext().get("sys");
    }

    /**
     * The run's "log" variable.
     */
    public Logger getLog() {
        // Same cast as getSys, for the log entry.
        return (Logger) scraper.getContext().get("log");
    }
}
