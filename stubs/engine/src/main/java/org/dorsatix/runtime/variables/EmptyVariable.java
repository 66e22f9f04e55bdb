package org.dorsatix.runtime.variables;

/**
 * Stand-in: the DorsaTix engine's variable without a value.
 */
public final class EmptyVariable extends Variable {
    public static final EmptyVariable INSTANCE = new EmptyVariable();

    private EmptyVariable() {
        super(null);
    }
}
