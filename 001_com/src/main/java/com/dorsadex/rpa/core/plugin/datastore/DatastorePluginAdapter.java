/*
 * Declares the datastore operations a bot can run: one open transaction that is begun, looked up
 * and committed; row inserts given as a map, a JSON object or a DataStoreRow, each of which can
 * create the store; and SQL queries.
 */
package com.dorsadex.rpa.core.plugin.datastore;

import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.DataStoreRow;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Datastore plugin adapter allows to execute the datastore plugins defined in DorsaTix.
 */
public interface DatastorePluginAdapter {

    /**
     * Starts a datastore transaction; later datastore calls of the run take part in it until it is
     * committed.
     *
     * @return id of the transaction
     */
    String beginTransaction();

    /**
     * @return id of the open transaction, null if there is none
     */
    String getTransaction();

    /**
     * Commits the open transaction.
     */
    void commitTransaction();

    /**
     * @param create whether the data store is created if it does not exist
     * @return id of inserted row
     */
    long insertRow(String dataStoreName, Map<String, String> row, boolean create);

    /**
     * @param json JSON object whose properties are the column values
     */
    long insertRow(String dataStoreName, String json, boolean create);

    /**
     * Same contract as the other insertRow overloads, with the row given as a DataStoreRow.
     */
    long insertRow(String dataStoreName, DataStoreRow row, boolean create);

    /**
     * @param query SQL query, where {@code @this} stands for the data store
     * @return the selected rows, if the query is a select
     */
    Optional<List<Map<String, String>>> executeQuery(String dataStoreName, String query);
}
