/*
 * Persists transactions as rows of one datastore, storing each transaction as JSON keyed by
 * transaction_id and tagged with the run id from the Groovy binding. Saving inserts a row; lookup,
 * update and delete build SQL text and run it through DataStoreQuery, escaping each value placed
 * in single quotes.
 */
package com.dorsadex.odf.service;

import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.odf.service.serialization.InternalStorageFormats;
import com.dorsadex.rpa.core.BindingUtils;
import com.dorsadex.rpa.core.datastore.DataStoreInsert;
import com.dorsadex.rpa.core.datastore.DataStoreQuery;

import groovy.lang.Binding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;

/**
 * Provides ability to interact with transactions in database
 */
public class DatastoreTransactionService implements TransactionService {

    public static final String TRANSACTION_DS_NAME = "_odf_transactions";

    private DataStoreInsert dataStoreInsert;
    private DataStoreQuery dataStoreQuery;
    private Logger logger;
    private Binding binding;

    @Inject
    public DatastoreTransactionService(DataStoreInsert dataStoreInsert, DataStoreQuery dataStoreQuery, Logger logger, Binding binding) {
        this.dataStoreInsert = dataStoreInsert;
        this.dataStoreQuery = dataStoreQuery;
        this.logger = logger;
        this.binding = binding;
    }

    @Override
    public void save(Transaction transaction) {
        String transactionId = transaction.getId();
        String runId = BindingUtils.getBpRunId(binding);

        Map<String, String> transactionRow = new HashMap<>();
        transactionRow.put("transaction_id", transactionId);
        transactionRow.put("bp_run_id", runId);
        // The whole transaction is kept as one JSON string, so byId and update must use the same
        // InternalStorageFormats serialization.
        transactionRow.put("transaction_data", InternalStorageFormats.toJson(transaction));

        dataStoreInsert.insertRow(TRANSACTION_DS_NAME, transactionRow);
    }

    @Override
    public Transaction byId(String transactionId) {
        Transaction transaction = null;
        // escapeSql doubles single quotes, so an id such as a'b becomes a''b and stays inside the
        // quoted literal.
        DataStoreQuery.QueryResult result = dataStoreQuery.executeQuery(TRANSACTION_DS_NAME, String.format("select * from @this where transaction_id = '%s'",
                StringEscapeUtils.escapeSql(transactionId)));

        List<Map<String, String>> rows = result.getSelectResultAsMapRows().get();
        // Only the first row is used; if several rows share the id, the rest are ignored.
        if (rows != null && rows.size() > 0) {
            transaction = rows.stream()
                    .findFirst()
                    .map(map -> InternalStorageFormats.fromJson(map.get("transaction_data")))
                    .get();
        } else {
            // With no matching row the error is only logged and null is returned, so callers must
            // check for null.
            logger.error("ODF transaction with id={} does not exist!", transactionId);
        }
        return transaction;
    }

    @Override
    public void update(Transaction transaction) {
        try {
            String transactionId = transaction.getId();

            String updateTransactionQuery = String.format(
                    "update @this set transaction_data = '%s' where transaction_id = '%s'",
                    StringEscapeUtils.escapeSql(InternalStorageFormats.toJson(transaction)),
                    StringEscapeUtils.escapeSql(transactionId)
            );
            dataStoreQuery.executeQuery(TRANSACTION_DS_NAME, updateTransactionQuery);
        } catch (Exception ex) {
            // Any failure in serialization or the query is rethrown unchecked, with the cause
            // kept.
            throw new RuntimeException("Cannot update the transaction", ex);
        }
    }

    @Override
    public void delete(String transactionId) {
        // Every row with this id is removed, not only the first one that byId would return.
        dataStoreQuery.executeQuery(TRANSACTION_DS_NAME, String.format("delete from @this where transaction_id = '%s'",
                StringEscapeUtils.escapeSql(transactionId)));
    }

}
