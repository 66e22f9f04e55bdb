package org.dorsatix.runtime.scripting;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: a script engine of the DorsaTix engine. Its scripts read the run's context variables and
 * the engine's own by name; what they assign goes into the context.
 */
public abstract class ScriptEngine {
    protected final Map<String, Object> variables = new HashMap<>();

    /**
     * A variable of this engine's scripts only, beside the context's.
     */
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    /**
     * Runs the script over the live variables of the context.
     */
    public abstract void evaluate(String script, Map<String, Object> context, ScriptEngineConfiguration configuration);
}
