package com.dorsadex.odf.service;

import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.DataStoreTransaction;

import java.sql.SQLException;

/**
 * A service to manage datastore transactions.
 */
@Deprecated
public interface DBTransactionService {

    /**
     * Starts a datastore transaction and returns a handle that later commit and rollback calls act
     * on.
     */
    DataStoreTransaction startTransaction() throws SQLException;

    /**
     * Commits a previously started transaction.
     */
    void commitTransaction() throws SQLException;

    /**
     * Rolls back a previously started transaction.
     */
    void rollbackTransaction();

    /**
     * Returns the currently active transaction.
     */
    DataStoreTransaction getTransaction();

}
