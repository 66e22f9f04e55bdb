/*
 * Implements each datastore operation by building a plugin node named for it and executing it in
 * the current run. Transaction calls are bare nodes, inserts pass their row through a temporary
 * context variable, and queries carry the SQL on the node. Results are unwrapped from the returned
 * Variable and cast to the type each method promises.
 */
package com.dorsadex.rpa.core.plugin.datastore;

import com.dorsadex.rpa.core.plugin.AbstractPluginAdapter;
import com.dorsadex.rpa.core.plugin.DorsaTixNodeExecutor;
import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.DataStoreRow;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.dorsatix.definition.AdapterXmlNode;

/**
 * Datastore plugin adapter allows to execute the datastore plugins defined in DorsaTix.
 */
public class DatastorePluginDorsatixAdapter extends AbstractPluginAdapter implements DatastorePluginAdapter {

    @Inject
    public DatastorePluginDorsatixAdapter(DorsaTixNodeExecutor dorsaTixNodeExecutor) {
        super(dorsaTixNodeExecutor);
    }

    @Override
    public String beginTransaction() {
        // The id is the Variable's text form, whereas getTransaction unwraps and casts.
        return executeXmlPlugin(AdapterXmlNode.createRootNode("datastore-begin-transaction")).toString();
    }

    @Override
    public String getTransaction() {
        // Null when no transaction is open, as the service test checks after commit.
        return (String) executeXmlPlugin(AdapterXmlNode.createRootNode("datastore-get-transaction")).getWrappedObject();
    }

    @Override
    public void commitTransaction() {
        executeXmlPlugin(AdapterXmlNode.createRootNode("datastore-commit-transaction"));
    }

    @Override
    public long insertRow(String dataStoreName, Map<String, String> row, boolean create) {
        // All three overloads share insert, which hands the plugin whatever row object it got.
        return insert(dataStoreName, row, create);
    }

    @Override
    public long insertRow(String dataStoreName, String json, boolean create) {
        return insert(dataStoreName, json, create);
    }

    @Override
    public long insertRow(String dataStoreName, DataStoreRow row, boolean create) {
        return insert(dataStoreName, row, create);
    }

    private long insert(String dataStoreName, Object row, boolean create) {
        // A blank name fails before any node is built or any variable is stored.
        validateNotBlankStringStandardMessage("dataStoreName", dataStoreName);
        AdapterXmlNode.RootXmlNode insertNode = AdapterXmlNode.createRootNode("datastore-insert");
        // create is sent as the text true or false.
        insertNode.addAttr("name", dataStoreName).addAttr("create", String.valueOf(create));
        // The row goes through the context, as a node attribute holds text only.
        insertNode.createChildNode("var").addAttr("name", putVariableToContext(row).getUuid());
        // The plugin's result must wrap a Long; any other type throws ClassCastException, and null
        // throws NullPointerException on unboxing.
        return (Long) executeXmlPlugin(insertNode).getWrappedObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<List<Map<String, String>>> executeQuery(String dataStoreName, String query) {
        validateNotBlankStringStandardMessage("dataStoreName", dataStoreName);
        // The query goes to the node as it is created, and the store name as an attribute.
        AdapterXmlNode.RootXmlNode queryNode = AdapterXmlNode.createRootNode("datastore-query", query);
        queryNode.addAttr("name", dataStoreName);
        Object result = executeXmlPlugin(queryNode).getWrappedObject();
        // Any result that is not a list, such as that of an update or delete, becomes an empty
        // Optional; the unchecked cast takes the row types on trust.
        return result instanceof List ? Optional.of((List<Map<String, String>>) result) : Optional.empty();
    }
}
