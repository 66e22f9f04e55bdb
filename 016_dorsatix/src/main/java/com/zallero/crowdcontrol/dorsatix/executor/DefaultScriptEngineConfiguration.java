/*
 * Adds two fluent steps to the library's ScriptEngineConfiguration builder that return this
 * subclass type, so calls chain without losing it. One step feeds in the registry's service names
 * as classes; the other adds extra classpaths.
 */
package com.zallero.crowdcontrol.dorsatix.executor;

import com.dorsadex.bot.BotTaskServiceRegistry;

import java.util.Collection;

import org.dorsatix.runtime.scripting.ScriptEngineConfiguration;

/**
 * The script engines' configuration of a bot run: the run's services and the bot config's jars.
 */
public class DefaultScriptEngineConfiguration extends ScriptEngineConfiguration.Builder {

    /**
     * Only the names known at this moment are passed to withClasses. The registry must therefore
     * be filled first; services registered after this call are not added.
     */
    public DefaultScriptEngineConfiguration extendWithServices(BotTaskServiceRegistry serviceRegistry) {
        withClasses(serviceRegistry.getRegisteredServicesNames());
        return this;
    }

    public DefaultScriptEngineConfiguration withAdditionalClasspaths(Collection<String> classpaths) {
        withClasspaths(classpaths);
        return this;
    }
}
