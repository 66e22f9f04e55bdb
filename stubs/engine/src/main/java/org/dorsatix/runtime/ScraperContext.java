package org.dorsatix.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dorsatix.runtime.variables.Variable;

/**
 * Stand-in: the variables of one scraper run, by name.
 */
public class ScraperContext {
    private final Map<String, Object> variables = new LinkedHashMap<>();

    /**
     * Null when no variable has this name or its value is null.
     */
    public Variable getVar(String name) {
        Object value = variables.get(name);
        return value == null || value instanceof Variable ? (Variable) value : new Variable(value);
    }

    /**
     * The stored object itself, unwrapped.
     */
    public Object get(String name) {
        Object value = variables.get(name);
        return value instanceof Variable ? ((Variable) value).getWrappedObject() : value;
    }

    void setVar(String name, Object value) {
        variables.put(name, value);
    }

    /**
     * The live variables, which scripts read and assign.
     */
    Map<String, Object> getVariables() {
        return variables;
    }
}
