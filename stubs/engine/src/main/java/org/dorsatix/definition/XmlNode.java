package org.dorsatix.definition;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in: an element of a DorsaTix configuration, with its attributes in the order they were added
 * and its body: text and child elements in their order. A new node joins its parent's body; text is
 * held back until the next child or {@code flushText}, so adjacent pieces of text make one element.
 */
public class XmlNode implements Serializable {
    private final String name;
    private final XmlNode parent;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Serializable> elementList = new ArrayList<>();
    private final StringBuilder pendingText = new StringBuilder();
    private int lineNumber;
    private int columnNumber;

    protected XmlNode(String name, XmlNode parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.flushText();
            parent.elementList.add(this);
        }
    }

    /**
     * Parses one XML element with its body. Throws IllegalArgumentException when the source is no XML.
     */
    public static XmlNode getInstance(InputSource source) {
        try {
            return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement(), null);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Unable to read the XML: " + e.getMessage(), e);
        }
    }

    private static XmlNode read(Element element, XmlNode parent) {
        XmlNode node = new XmlNode(element.getTagName(), parent);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            node.addAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                read((Element) child, node);
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                if (!child.getNodeValue().trim().isEmpty()) {
                    node.addElement(child.getNodeValue().trim());
                }
            }
        }
        node.flushText();
        return node;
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

    public void addElement(String text) {
        pendingText.append(text);
    }

    private void flushText() {
        if (pendingText.length() > 0) {
            elementList.add(pendingText.toString());
            pendingText.setLength(0);
        }
    }

    /**
     * Strings and XmlNodes.
     */
    public List<Serializable> getElementList() {
        return elementList;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setLocation(int lineNumber, int columnNumber) {
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
    }
}
