package org.dorsatix.runtime.variables;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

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

    /**
     * Bytes as they are; any other value as its UTF-8 text.
     */
    public byte[] toBinary() {
        return wrappedObject instanceof byte[] ? (byte[]) wrappedObject : toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A list's items, each as a NodeVariable; any other value as the one item.
     */
    public List<NodeVariable> toList() {
        if (wrappedObject instanceof List) {
            return ((List<?>) wrappedObject).stream()
                    .map(item -> item instanceof NodeVariable ? (NodeVariable) item : new NodeVariable(item))
                    .collect(Collectors.toList());
        }
        return Collections.singletonList(new NodeVariable(wrappedObject));
    }

    /**
     * The value as text, empty without one.
     */
    @Override
    public String toString() {
        return wrappedObject == null ? "" : wrappedObject.toString();
    }
}
