package org.dorsatix.definition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.dorsatix.runtime.scripting.ScriptEngineConfiguration;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in: the DorsaTix engine's parsed configuration of a scraper run: the elements under the root
 * {@code <config>} in their order, the script engines' configuration and the BeanShell engine lent
 * to the run.
 */
public class ScraperConfiguration {
    private final List<Element> elements = new ArrayList<>();
    private final BeanShellScriptEngine beanShellScriptEngine;
    private ScriptEngineConfiguration scriptEngineConfiguration = new ScriptEngineConfiguration.Builder().build();

    /**
     * Throws IllegalArgumentException when the source is no XML.
     */
    public ScraperConfiguration(InputSource source, BeanShellScriptEngine beanShellScriptEngine) {
        this.beanShellScriptEngine = beanShellScriptEngine;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    elements.add((Element) node);
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Unable to read the configuration: " + e.getMessage(), e);
        }
    }

    public List<Element> getElements() {
        return elements;
    }

    public BeanShellScriptEngine getBeanShellScriptEngine() {
        return beanShellScriptEngine;
    }

    public ScriptEngineConfiguration getScriptEngineConfiguration() {
        return scriptEngineConfiguration;
    }

    public void setScriptEngineConfiguration(ScriptEngineConfiguration scriptEngineConfiguration) {
        this.scriptEngineConfiguration = scriptEngineConfiguration;
    }
}
