package org.dorsatix.runtime.plugins;

import org.dorsatix.exception.PluginException;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.Variable;

/**
 * Stand-in: the DorsaTix engine's {@code <var-def name>}, which keeps its body's result in the context
 * under the name, and {@code <var name>}, which gives the context's variable.
 */
public class VariablePlugin extends AbstractPlugin {

    @Override
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        String name = getDef().getAttribute("name");
        if ("var".equals(getDef().getNode().getName())) {
            Variable variable = context.getVar(name);
            if (variable == null) {
                throw new PluginException("No variable " + name + " in the context");
            }
            return variable;
        }
        Variable result = executeChildren(scraper);
        scraper.addVariableToContext(name, result);
        return result;
    }
}
