/*
 * Static helpers that read run settings and turn them into a connection, a scraper configuration
 * or credentials. The context-based helpers read values by name through getTypedPropertyValue, and
 * getPropertyValue turns those values into strings. As a result, the context overload of the
 * connection builder gets null for any setting that is not present. The input overload reads the
 * same four values from the task input's configuration parameters instead.
 */
package com.zallero.crowdcontrol.dorsatix.util;

import com.dorsadex.dorsatix.executor.TaskContextConfigurationParameters;
import com.dorsadex.utils.security.Credentials;
import com.zallero.crowdcontrol.dorsatix.DorsaTixConstants;
import com.zallero.crowdcontrol.dorsatix.executor.DorsatixTaskInput;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import java.util.Map;
import java.util.Objects;

import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.dorsatix.runtime.scripting.ScriptEngineConfiguration;
import org.xml.sax.InputSource;

/**
 * Reads the settings that the executor puts into a scraper's context.
 */
public final class DorsaTixUtil {

    private DorsaTixUtil() {
    }

    /**
     * The internal Control Tower address and the bot's access keys.
     */
    public static WebServiceConnectionProperties createBaseConnectionProperties(ScraperContext context) {
        // Both overloads pass the values in the same order: host, context path, access key, secret
        // key. A change to the constructor must be made in both places.
        return new WebServiceConnectionProperties(
                getPropertyValue(context, DorsaTixConstants.INTERNAL_APPLICATION_HOST),
                getPropertyValue(context, DorsaTixConstants.INTERNAL_APPLICATION_CONTEXT_PATH),
                getPropertyValue(context, DorsaTixConstants.DORSADEX_ACCESS_KEY),
                getPropertyValue(context, DorsaTixConstants.DORSADEX_SECRET_KEY));
    }

    /**
     * The same connection, from the settings the host hands the executor.
     */
    public static WebServiceConnectionProperties createBaseConnectionProperties(DorsatixTaskInput input) {
        // Throws NullPointerException when the input has no configuration parameters, because that
        // field has no default.
        TaskContextConfigurationParameters parameters = input.getConfigurationParameters();
        return new WebServiceConnectionProperties(
                parameters.getInternalApplicationHost(),
                parameters.getInternalApplicationContextPath(),
                parameters.getDorsadexAccessKey(),
                parameters.getDorsadexSecretKey());
    }

    /**
     * Parses a config for a run with the pooled BeanShell engine. The runtime variables
     * ("cacheableScript", "cacheExpireTime") set the engine's script cache; the engine here compiles
     * every script anew, so it takes none.
     */
    public static ScraperConfiguration createPoolableScraperConfiguration(BeanShellScriptEngine scriptEngine,
            InputSource config, ScriptEngineConfiguration scriptEngineConfiguration, Map<String, Object> runtimeVariables) {
        ScraperConfiguration configuration = new ScraperConfiguration(config, scriptEngine);
        // Puts the classes and classpaths of the given engine configuration, for example one built
        // with DefaultScriptEngineConfiguration, onto the parsed configuration.
        configuration.setScriptEngineConfiguration(scriptEngineConfiguration);
        return configuration;
    }

    /**
     * The stored object itself, or null when the context has no such variable.
     */
    public static Object getTypedPropertyValue(ScraperContext context, String name) {
        return context.get(name);
    }

    public static String getPropertyValue(ScraperContext context, String name) {
        // The null default keeps a missing value as null instead of the string "null". Any other
        // object becomes its toString; for example, an Integer 8080 becomes "8080".
        return Objects.toString(getTypedPropertyValue(context, name), null);
    }

    public static Credentials getUserCredentials(ScraperContext context) {
        // The cast throws ClassCastException when the variable holds something other than
        // Credentials. A missing variable gives null, since casting null succeeds.
        return (Credentials) getTypedPropertyValue(context, DorsaTixConstants.USER_INTERNAL_CREDENTIALS);
    }
}
