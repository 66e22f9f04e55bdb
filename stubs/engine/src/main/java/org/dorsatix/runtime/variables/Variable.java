package org.dorsatix.runtime.variables;

/**
 * Stand-in: a value of the DorsaTix engine, as scripts and plugins hand it on.
 */
public class Variable {
    private final Object wrappedObject;

    public Variable(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
    }

    public Object getWrappedObject() {
        return wrappedObject;
    }
}
