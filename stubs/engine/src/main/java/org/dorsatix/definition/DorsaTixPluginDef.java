package org.dorsatix.definition;

/**
 * Stand-in: the DorsaTix engine's definition of a plugin, read from its configuration element.
 */
public class DorsaTixPluginDef {
    private final XmlNode node;

    public DorsaTixPluginDef(XmlNode node) {
        this.node = node;
    }

    public XmlNode getNode() {
        return node;
    }

    /**
     * Null when the element has no such attribute.
     */
    public String getAttribute(String name) {
        return node.getAttributes().get(name);
    }
}
