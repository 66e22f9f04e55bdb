/*
 * Adapts the datastore plugin adapter to the DBTransactionService contract: transactions are
 * begun, committed and looked up through the adapter, and the identifier the adapter returns is
 * wrapped in a new DataStoreTransaction whose first constructor argument is null.
 */
package com.dorsadex.odf.service;

import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.DataStoreTransaction;
import com.dorsadex.rpa.core.plugin.datastore.DatastorePluginAdapter;

import java.sql.SQLException;

import javax.inject.Inject;

@Deprecated
public class DBTransactionServiceDorsatix implements DBTransactionService {

    private final DatastorePluginAdapter datastorePluginAdapter;

    @Inject
    public DBTransactionServiceDorsatix(final DatastorePluginAdapter datastorePluginAdapter) {
        this.datastorePluginAdapter = datastorePluginAdapter;
    }

    @Override
    public DataStoreTransaction startTransaction() {
        String id = datastorePluginAdapter.beginTransaction();
        // Only the adapter's id is carried, and a fresh wrapper is built on every call, so two
        // calls give distinct objects even for the same id.
        return new DataStoreTransaction(null, id);
    }

    @Override
    @Deprecated
    public void commitTransaction() throws SQLException {
        datastorePluginAdapter.commitTransaction();
    }

    @Override
    @Deprecated // This method does nothing
    public void rollbackTransaction() {

    }

    @Override
    public DataStoreTransaction getTransaction() {
        String id = datastorePluginAdapter.getTransaction();
        return new DataStoreTransaction(null, id);
    }
}
