package com.dorsadex.rpa.core.datastore;

import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.DataStoreRow;
import com.dorsadex.rpa.core.plugin.datastore.DatastorePluginAdapter;

import java.util.Map;

import javax.inject.Inject;

/**
 * Class containing methods for inserting new records to existing data store.
 */
@Deprecated
public class DataStoreInsert {
    private final DatastorePluginAdapter datastorePluginAdapter;
    /**
     * Passed unchanged to every insertRow overload. It stays false until setCreate is called, so
     * one instance applies the same value to all inserts.
     */
    private boolean create = false;

    @Inject
    public DataStoreInsert(DatastorePluginAdapter datastorePluginAdapter) {
        this.datastorePluginAdapter = datastorePluginAdapter;
    }

    /**
     * Changes the flag for all later inserts through this instance, not only the next one.
     */
    public void setCreate(boolean create) {
        this.create = create;
    }

    /**
     * Insert one row
     *
     * @param dataStoreName name of data store
     * @param row           column values of the row
     * @return id of inserted row
     */
    public long insertRow(String dataStoreName, Map<String, String> row) {
        return datastorePluginAdapter.insertRow(dataStoreName, row, create);
    }

    /**
     * Insert one row
     *
     * @param dataStoreName name of data store
     * @param json          json string representing row
     * @return id of inserted row
     */
    public long insertRow(String dataStoreName, String json) {
        // The JSON string is passed through as is; this class does not parse or check it.
        return datastorePluginAdapter.insertRow(dataStoreName, json, create);
    }

    /**
     * Insert one row
     *
     * @param dataStoreName name of data store
     * @param dsRow         object representing row
     * @return id of inserted row
     */
    public long insertRow(String dataStoreName, DataStoreRow dsRow) {
        return datastorePluginAdapter.insertRow(dataStoreName, dsRow, create);
    }
}
