package org.dorsatix.runtime.variables;

/**
 * Stand-in: one item of a DorsaTix engine list, such as one object a plugin found or wrote.
 */
public class NodeVariable extends Variable {

    public NodeVariable(Object wrappedObject) {
        super(wrappedObject);
    }
}
