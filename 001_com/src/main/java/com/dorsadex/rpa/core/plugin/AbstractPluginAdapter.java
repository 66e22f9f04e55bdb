/*
 * Gives plugin adapters their common way to run a plugin: the subclass builds an AdapterXmlNode,
 * puts any object values into the run's context under random UUID names so the node can name them,
 * then executes it through the shared DorsaTixNodeExecutor. The log and sys utilities are taken
 * from the executor once, at construction, and exposed to subclasses.
 */
package com.dorsadex.rpa.core.plugin;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.dorsatix.definition.AdapterXmlNode;
import org.dorsatix.runtime.variables.Variable;
import org.dorsatix.utils.SystemUtilities;
import org.slf4j.Logger;

/**
 * Base of the adapters that run DorsaTix plugins: they build the plugin's node and execute it in the
 * current run.
 */
public abstract class AbstractPluginAdapter {
    protected final Logger log;
    protected final SystemUtilities sys;
    private final DorsaTixNodeExecutor dorsaTixNodeExecutor;

    /**
     * log and sys are read only here, so a later change to those context variables is not seen by
     * this adapter.
     */
    protected AbstractPluginAdapter(DorsaTixNodeExecutor dorsaTixNodeExecutor) {
        this.dorsaTixNodeExecutor = dorsaTixNodeExecutor;
        this.log = dorsaTixNodeExecutor.getLog();
        this.sys = dorsaTixNodeExecutor.getSys();
    }

    protected Variable executeXmlPlugin(AdapterXmlNode.RootXmlNode node) {
        return executeXmlPlugin(node, null);
    }

    /**
     * @param variableId name of the context variable that the plugin fills, or null
     * @return that variable, or the plugin's own result when no name is given
     */
    protected Variable executeXmlPlugin(AdapterXmlNode.RootXmlNode node, TemporaryId variableId) {
        Variable result = dorsaTixNodeExecutor.execute(node);
        // The node always runs first; only then, if an id is given, is sys asked for that variable
        // and the plugin's own result dropped.
        return variableId == null ? result : sys.getVar(variableId.getUuid());
    }

    protected TemporaryId createIdForTempVariable() {
        // A random UUID keeps temporary names from clashing with the run's own variables or with
        // each other.
        return new TemporaryId(UUID.randomUUID().toString());
    }

    /**
     * Puts the value into the context under a new name, so that a plugin node can refer to it.
     */
    protected TemporaryId putVariableToContext(Object value) {
        TemporaryId id = createIdForTempVariable();
        // The value stays in the context afterwards; nothing in this class removes it.
        dorsaTixNodeExecutor.putVariable(id.getUuid(), value);
        return id;
    }

    protected void validateNotBlankStringStandardMessage(String paramName, String value) {
        // Blank covers null, empty and whitespace-only, so a name of " " throws too.
        if (StringUtils.isBlank(value)) {
            throw new IllegalArgumentException(String.format("Parameter '%s' is null or empty", paramName));
        }
    }

    /**
     * Its constructor is private, so only this class's methods create ids.
     */
    protected static class TemporaryId {
        private final String uuid;

        private TemporaryId(String uuid) {
            this.uuid = uuid;
        }

        public String getUuid() {
            return uuid;
        }
    }
}
