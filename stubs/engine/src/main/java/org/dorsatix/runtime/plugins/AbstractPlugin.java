package org.dorsatix.runtime.plugins;

import java.io.Serializable;

import org.dorsatix.definition.DorsaTixPluginDef;
import org.dorsatix.definition.XmlNode;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.EmptyVariable;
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

    /**
     * Runs the child elements in their order and returns the last one's result.
     */
    protected Variable executeChildren(Scraper scraper) {
        Variable result = EmptyVariable.INSTANCE;
        for (Serializable element : def.getNode().getElementList()) {
            if (element instanceof XmlNode) {
                result = scraper.execute((XmlNode) element);
            }
        }
        return result;
    }

    protected abstract Variable executeBody(Scraper scraper, ScraperContext context);
}
