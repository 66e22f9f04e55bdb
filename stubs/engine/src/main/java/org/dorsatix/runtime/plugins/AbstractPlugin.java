package org.dorsatix.runtime.plugins;

import org.dorsatix.definition.DorsaTixPluginDef;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.Variable;

/**
 * Stand-in: the DorsaTix engine's base of a plugin. A run of the plugin runs its body.
 */
public abstract class AbstractPlugin {
    private DorsaTixPluginDef def;

    public void setDef(DorsaTixPluginDef def) {
        this.def = def;
    }

    public DorsaTixPluginDef getDef() {
        return def;
    }

    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        return executeBody(scraper, context);
    }

    protected abstract Variable executeBody(Scraper scraper, ScraperContext context);
}
