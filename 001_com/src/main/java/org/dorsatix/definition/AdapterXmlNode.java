package org.dorsatix.definition;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.InputSource;

/**
 * Builds XmlNode trees in code. toString takes a node's indentation as its column number minus the
 * length of its opening-tag text, newline included. Every change to attributes or body must
 * therefore shift the column as well. A negative difference prints no spaces.
 */
public class AdapterXmlNode extends XmlNode {

    public static class RootXmlNode extends AdapterXmlNode {
        private RootXmlNode(@NotNull final String name) {
            super(name, null);
        }
    }

    private static final int MIN_LENGTH_OF_BLANK_XML_NODE = 4;
    private static final int SPACES_IN_TAB = 4;


    private AdapterXmlNode(@NotNull final String name, @Nullable final AdapterXmlNode parent) {
        super(name, parent);
    }

    @Override
    public void addElement(final String value) {
        final boolean wasEmpty = currentNodeHasNoInnerTextOrNodes();
        super.addElement(value);
        // The committed text has to be in getElementList before anything reads it.
        // getUpperPartOfXmlNode reads it to decide whether to print the self-closing "/".
        flushTextReflection();
        // The first element drops the "/" from the opening tag, so the column moves back by 1.
        if (wasEmpty && !currentNodeHasNoInnerTextOrNodes()) {
            setLocation(getLineNumber(), getColumnNumber() - 1);
        }
    }

    // Invokes the parent's private flushText method so the added text is committed right away
    void flushTextReflection() {
        try {

            final Method flushText = XmlNode.class.getDeclaredMethod("flushText");

            flushText.setAccessible(true);
            flushText.invoke(this);
            flushText.setAccessible(false);

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // If XmlNode loses its flushText method, every addElement call fails at runtime.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addAttribute(@Nullable final String name,
                             @Nullable final String value) {
        // A blank name or value is silently dropped. The column is then left unchanged as well.
        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(value)) {
            final String previousValue = getAttributes().get(name);
            super.addAttribute(name, value);
            updateColumnNumberAfterAddingAttribute(name, value, previousValue);
        }
    }

    private void updateColumnNumberAfterAddingAttribute(@NotNull final String name,
                                                        @NotNull final String value,
                                                        @Nullable final String previousValue) {
        // This adds the length of " name='value'". For name "id" and value "7" that is 2 + 1 + 1 +
        // 3 = 7. A name the node already has keeps its place, so only the value's length changes.
        final int newColumnNumber = previousValue == null
                ? getColumnNumber() + name.length() + 1 + value.length() + 3
                : getColumnNumber() + value.length() - previousValue.length();
        setLocation(getLineNumber(), newColumnNumber);
    }

    public AdapterXmlNode addAttr(@Nullable final String name,
                                  @Nullable final String value) {
        addAttribute(name, value);
        return this;
    }

    public String toXmlString() {
        return toString(this);
    }

    /**
     * @param pluginName - must be type of plugin
     * @param body       - String xml element
     * @param attrMap    - attributes of xml element
     * @return new child XmlNode of current one
     */
    public AdapterXmlNode createChildNode(@NotNull final String pluginName,
                                          @Nullable final String body,
                                          @Nullable final Map<String, String> attrMap) {
        // The first child removes the "/" from this node's self-closing tag. The opening tag
        // becomes one character shorter, so the column moves back by 1.
        if (currentNodeHasNoInnerTextOrNodes()) {
            setLocation(getLineNumber(), getColumnNumber() - 1);
        }

        return createNode(this, pluginName, body, attrMap);
    }

    /**
     * @param pluginName - must be type of plugin
     * @param attrMap    - attributes of xml element
     * @return new child XmlNode of current one
     */
    public AdapterXmlNode createChildNode(@NotNull final String pluginName,
                                          @Nullable final Map<String, String> attrMap) {
        return createChildNode(pluginName, null, attrMap);
    }

    /**
     * @param pluginName - must be type of plugin
     * @return new child XmlNode of current one
     */
    public AdapterXmlNode createChildNode(@NotNull final String pluginName) {
        return createChildNode(pluginName, null, null);
    }

    /**
     * @param pluginName - must be type of plugin
     * @param body       - String xml element
     * @param attrMap    - attributes of xml element
     * @return root XmlNode
     */
    public static RootXmlNode createRootNode(@NotNull final String pluginName,
                                             @Nullable final String body,
                                             @Nullable final Map<String, String> attrMap) {
        // The cast holds because createNode builds a RootXmlNode whenever the parent is null.
        return (RootXmlNode) createNode(null, pluginName, body, attrMap);
    }

    /**
     * @param pluginName - must be type of plugin
     * @return root XmlNode
     */
    public static RootXmlNode createRootNode(@NotNull final String pluginName) {
        return createRootNode(pluginName, null, null);
    }

    /**
     * @param pluginName - must be type of plugin
     * @param body       - String xml element
     * @return root XmlNode
     */
    public static RootXmlNode createRootNode(@NotNull final String pluginName,
                                             @Nullable final String body) {
        return createRootNode(pluginName, body, null);
    }

    /**
     * @param pluginName - must be type of plugin
     * @param attrMap    - attributes of xml element
     * @return root XmlNode
     */
    public static RootXmlNode createRootNode(@NotNull final String pluginName,
                                             @Nullable final Map<String, String> attrMap) {
        return createRootNode(pluginName, null, attrMap);
    }

    /**
     * Parses into a plain XmlNode. The result does not follow this class's location rules.
     */
    public static XmlNode convertToXml(@NotNull final String rawXML) {
        try (StringReader characterStream = new StringReader(rawXML)) {
            final InputSource inputSource = new InputSource(characterStream);
            return XmlNode.getInstance(inputSource);
        }
    }


    private static int calculateLineNumberForNewEmptyNode(@NotNull final AdapterXmlNode adapterXmlNode) {

        final XmlNode parent = adapterXmlNode.getParent();
        if (parent == null) {
            // A root node always starts on line 1.
            return 1;
        }
        // The line is the parent's line plus the lines of the parent's elements, this new one
        // included. A parent on line 3 with an empty child before this one gives line 5.
        return parent.getLineNumber() + parent.getElementList().stream().mapToInt(AdapterXmlNode::countLines).sum();
    }

    /**
     * A text or an empty node takes one line; a node with elements takes its tags' two lines and
     * those of its elements.
     */
    private static int countLines(@NotNull final Serializable element) {
        if (!(element instanceof XmlNode) || ((XmlNode) element).getElementList().isEmpty()) {
            return 1;
        }
        return 2 + ((XmlNode) element).getElementList().stream().mapToInt(AdapterXmlNode::countLines).sum();
    }

    private static AdapterXmlNode createNode(@Nullable final AdapterXmlNode parent,
                                             @NotNull final String pluginName,
                                             @Nullable final String body,
                                             @Nullable final Map<String, String> attrMap) {
        // A blank name is rejected before any node is created.
        if (StringUtils.isBlank(pluginName)) {
            throw new IllegalArgumentException("plugin Name is empty or null");
        }

        final AdapterXmlNode adapterXmlNode;
        if (parent == null) {
            adapterXmlNode = new RootXmlNode(pluginName);
        } else {
            adapterXmlNode = new AdapterXmlNode(pluginName, parent);
        }


        // The location must be set before the body and attributes are added, because both steps
        // shift the column from this starting value.
        final int columnNumber = calculateColumnNumberForNewEmptyNode(adapterXmlNode);
        final int lineNumberOfNode = calculateLineNumberForNewEmptyNode(adapterXmlNode);
        adapterXmlNode.setLocation(lineNumberOfNode, columnNumber);

        addBodyToNode(body, adapterXmlNode);
        addAttributesToNode(attrMap, adapterXmlNode);
        return adapterXmlNode;
    }

    private static void addAttributesToNode(final Map<String, String> attrMap,
                                            final AdapterXmlNode adapterXmlNode) {
        if (attrMap != null) {
            attrMap.forEach(adapterXmlNode::addAttribute);
        }
    }

    private static void addBodyToNode(final String body,
                                      final AdapterXmlNode adapterXmlNode) {
        if (body != null) {
            // A body makes the node non-empty, so addElement moves the column back by 1.
            adapterXmlNode.addElement(body);
        }
    }


    private String toString(final XmlNode currentNode) {
        final String upperPartOfXmlNode = getUpperPartOfXmlNode(currentNode);
        final int numberOfSpacesInTabulation = currentNode.getColumnNumber() - upperPartOfXmlNode.length();
        final String tabulation = IntStream.range(0, numberOfSpacesInTabulation).mapToObj(e -> " ")
                .collect(Collectors.joining());

        final StringBuilder builder = new StringBuilder();

        builder.append(tabulation)
                .append(upperPartOfXmlNode);

        final String innerPartOfTheNode = getInnerElementsOfNode(currentNode);
        builder.append(innerPartOfTheNode);

        final String nodeEnding = makeEndingOfNode(currentNode, numberOfSpacesInTabulation);
        builder.append(nodeEnding);

        return builder.toString();
    }

    private String makeEndingOfNode(final XmlNode currentNode,
                                    final int numberOfSpacesInTabulation) {
        final StringBuilder builder = new StringBuilder();
        // A closing tag is written only when the node has elements. Empty nodes close themselves
        // in the opening tag.
        if (!currentNode.getElementList().isEmpty()) {
            final String tabulation = IntStream.range(0, numberOfSpacesInTabulation).mapToObj(e -> " ")
                    .collect(Collectors.joining());
            builder.append(tabulation)
                    .append("</")
                    .append(currentNode.getName())
                    .append(">\n");
        }
        return builder.toString();
    }

    private String getInnerElementsOfNode(final XmlNode currentNode) {
        final StringBuilder builder = new StringBuilder();
        final List<Serializable> elementList = currentNode.getElementList();
        for (final Serializable element : elementList) {
            if (element instanceof String) {
                final String upperPartOfXmlNode = getUpperPartOfXmlNode(currentNode);
                final int numberOfSpacesInTabulation = currentNode.getColumnNumber() - upperPartOfXmlNode.length();
                // Text lines are indented SPACES_IN_TAB spaces deeper than their node's tag.
                final String tabulation = IntStream.range(0, numberOfSpacesInTabulation + SPACES_IN_TAB).
                        mapToObj(e -> " ")
                        .collect(Collectors.joining());
                builder.append(tabulation)
                        .append(element)
                        .append("\n");
            } else if (element instanceof XmlNode) {
                final String node = toString((XmlNode) element);
                builder.append(node);

            } else {
                // The element list may hold only String and XmlNode entries.
                throw new IllegalStateException("Unknown type of element");
            }
        }
        return builder.toString();
    }

    private static String getUpperPartOfXmlNode(@NotNull final XmlNode currentNode) {
        final Map<String, String> attributes = currentNode.getAttributes();
        // Attribute order follows the iteration order of the map returned by getAttributes.
        final String attrsString = attributes.entrySet().stream()
                .map(entry -> " " + entry.getKey() + "='" + entry.getValue() + "'")
                .collect(Collectors.joining());

        final String ending = currentNode.getElementList().isEmpty() ? "/" : "";
        // Name "a" with attribute x=1 and no elements gives "<a x='1'/>\n". With no attributes,
        // no space follows the name: "<a/>\n".
        return String.format("<%s%s%s>\n", currentNode.getName(), attrsString, ending);
    }


    private static int calculateColumnNumberForNewEmptyNode(@NotNull final AdapterXmlNode currentNode) {
        // For name "http" this is 4 + 4 = 8. A root node gets exactly this value.
        final int minimalLengthOfRow = currentNode.getName().length() + MIN_LENGTH_OF_BLANK_XML_NODE;
        final XmlNode parent = currentNode.getParent();

        if (parent == null) {
            return minimalLengthOfRow;
        }
        final String upperPart = getUpperPartOfXmlNode(parent);
        // A child's value is the parent's indentation plus SPACES_IN_TAB plus the child's minimal
        // row length.
        return parent.getColumnNumber() - upperPart.length() + SPACES_IN_TAB + minimalLengthOfRow;
    }

    private boolean currentNodeHasNoInnerTextOrNodes() {
        return getElementList().isEmpty();
    }
}
