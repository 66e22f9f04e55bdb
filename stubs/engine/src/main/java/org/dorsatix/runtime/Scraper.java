package org.dorsatix.runtime;

import java.util.HashMap;
import java.util.Map;

import org.dorsatix.definition.DorsaTixPluginDef;
import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.definition.XmlNode;
import org.dorsatix.exception.PluginException;
import org.dorsatix.runtime.plugins.AbstractPlugin;
import org.dorsatix.runtime.plugins.DatastorePlugin;
import org.dorsatix.runtime.plugins.S3Plugin;
import org.dorsatix.runtime.plugins.SecretsVaultPlugin;
import org.dorsatix.runtime.plugins.VariablePlugin;
import org.dorsatix.runtime.scripting.GroovyScriptEngine;
import org.dorsatix.runtime.scripting.ScriptEngine;
import org.dorsatix.runtime.variables.Variable;
import org.dorsatix.runtime.web.HttpClientManager;
import org.dorsatix.runtime.web.HttpInfo;
import org.dorsatix.utils.SystemUtilities;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Stand-in: the DorsaTix scraper engine's runtime. One scraper keeps one context for its whole run,
 * filled on creation with the engine's own variables {@code sys}, {@code log} and {@code http}.
 */
public class Scraper {
    private final ScraperConfiguration configuration;
    private final String workingDir;
    private final ScraperContext context = new ScraperContext();
    private final HttpClientManager httpClientManager = new HttpClientManager();
    private final Map<String, ScriptEngine> scriptEngines = new HashMap<>();

    public Scraper(ScraperConfiguration configuration, String workingDir) {
        this.configuration = configuration;
        this.workingDir = workingDir;
        context.setVar("sys", new SystemUtilities(this));
        context.setVar("log", LoggerFactory.getLogger(Scraper.class));
        context.setVar("http", new HttpInfo(httpClientManager.getHttpClient()));
        scriptEngines.put("groovy", new GroovyScriptEngine());
        scriptEngines.put("beanshell", configuration.getBeanShellScriptEngine());
    }

    public ScraperConfiguration getConfiguration() {
        return configuration;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public ScraperContext getContext() {
        return context;
    }

    public HttpClientManager getHttpClientManager() {
        return httpClientManager;
    }

    /**
     * "groovy" or "beanshell".
     */
    public ScriptEngine getScriptEngine(String name) {
        return scriptEngines.get(name);
    }

    /**
     * The value is kept as it is, so {@code getVar(name).getWrappedObject()} returns the same object.
     */
    public void addVariableToContext(String name, Object value) {
        context.setVar(name, value);
    }

    /**
     * Runs the config's {@code <script>} elements in their order, in Groovy unless the element's
     * {@code language} says "beanshell". Other elements, such as the robotics-flow marker that tells
     * the host where to run the config, are not run. What a script throws is thrown on.
     */
    public void execute() {
        for (Element element : configuration.getElements()) {
            if ("script".equals(element.getTagName())) {
                String language = element.hasAttribute("language") ? element.getAttribute("language") : "groovy";
                ScriptEngine scriptEngine = scriptEngines.get(language);
                if (scriptEngine == null) {
                    throw new IllegalArgumentException("No script engine for language " + language);
                }
                scriptEngine.evaluate(element.getTextContent(), context.getVariables(),
                        configuration.getScriptEngineConfiguration());
            }
        }
    }

    /**
     * Runs one plugin element, such as one built in code, with its body in this run's context, and
     * returns its result. A plugin's failure is thrown as a PluginException.
     */
    public Variable execute(XmlNode node) {
        String name = node.getName();
        AbstractPlugin plugin = "var-def".equals(name) || "var".equals(name) ? new VariablePlugin()
                : name.startsWith("s3") ? new S3Plugin()
                : name.startsWith("datastore-") ? new DatastorePlugin()
                : name.startsWith("secrets-vault-") ? new SecretsVaultPlugin()
                : null;
        if (plugin == null) {
            throw new PluginException("No plugin for <" + name + ">");
        }
        plugin.setDef(new DorsaTixPluginDef(node));
        try {
            return plugin.executePlugin(this, context);
        } catch (PluginException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new PluginException("<" + name + "> failed: " + e, e);
        }
    }
}
