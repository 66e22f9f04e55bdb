package org.dorsatix.definition;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in: an element of a DorsaTix configuration, with its attributes in the order they were added.
 */
public class XmlNode implements Serializable {
    private final String name;
    private final XmlNode parent;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    protected XmlNode(String name, XmlNode parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public XmlNode getParent() {
        return parent;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
