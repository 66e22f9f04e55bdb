/*
 * Looks up the transactions of one business-process run. It collects the ids from the run's output
 * CSV, reads all rows of the transactions datastore, keeps the rows whose id is among them, and
 * parses each row's JSON column into a Transaction with Jackson. TransactionIdExtractor supplies
 * the id column name that select takes.
 */
package com.dorsadex.spoke.transaction;

import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.spoke.csv.CsvData;
import com.dorsadex.spoke.ctclient.ApiClient;
import com.dorsadex.spoke.ctclient.api.DataStoreInternalRestControllerApi;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The transactions that business processes saved in the Control Tower datastore
 * {@value #DATASTORE_NAME}, one row each with the transaction as JSON in
 * {@value #DATA_COLUMN}.
 */
public class TransactionDatastore {

    static final String DATASTORE_NAME = "_odf_transactions";
    static final String DATA_COLUMN = "transaction_data";

    private final DataStoreInternalRestControllerApi datastoreApi;
    /**
     * One mapper per instance, reused for every row read.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    public TransactionDatastore(ApiClient apiClient) {
        this.datastoreApi = new DataStoreInternalRestControllerApi(apiClient);
    }

    /**
     * @param idColumn   column that holds the transaction ids
     * @param outputData output data of a business-process run, with the run's ids in that column
     * @return the transactions of the run, in the datastore's order
     */
    public List<Transaction> select(String idColumn, Path outputData) {
        // A set, so an id repeated in the output counts once. An output row without the column
        // adds null.
        final Set<String> ids = new CsvData(outputData.toFile()).getRows().stream()
                .map(row -> row.get(idColumn))
                .collect(Collectors.toSet());
        // The datastore's rows are filtered here rather than queried by id. For output ids T1 and
        // T2 and stored rows T0, T1, T2, the result is T1 then T2.
        return datastoreApi.selectUsingGET(DATASTORE_NAME, idColumn).stream()
                .filter(row -> ids.contains(row.get(idColumn)))
                .map(row -> read(row.get(DATA_COLUMN)))
                .collect(Collectors.toList());
    }

    private Transaction read(String json) {
        try {
            return objectMapper.readValue(json, Transaction.class);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Unable to read transaction from datastore " + DATASTORE_NAME, e);
        }
    }
}
