/*
 * Runs SQL against a named data store through the datastore plugin adapter and wraps the outcome,
 * so callers read selected rows from a QueryResult rather than from the adapter's bare Optional.
 */
package com.dorsadex.rpa.core.datastore;

import com.dorsadex.rpa.core.plugin.datastore.DatastorePluginAdapter;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

/**
 * Class containing methods for querying an existing data store.
 */
public class DataStoreQuery {
    private final DatastorePluginAdapter datastorePluginAdapter;

    @Inject
    public DataStoreQuery(DatastorePluginAdapter datastorePluginAdapter) {
        this.datastorePluginAdapter = datastorePluginAdapter;
    }

    /**
     * Runs a select, update or delete on the data store
     *
     * @param dataStoreName name of data store
     * @param query         SQL query, where {@code @this} stands for the data store
     * @return the selected rows, if the query is a select
     */
    public QueryResult executeQuery(String dataStoreName, String query) {
        // A blank store name makes the adapter throw IllegalArgumentException; otherwise its
        // Optional is wrapped unchanged.
        return new QueryResult(datastorePluginAdapter.executeQuery(dataStoreName, query));
    }

    /**
     * Read-only holder; its constructor is package-private, so only code in this package makes
     * one.
     */
    public static class QueryResult {
        private final Optional<List<Map<String, String>>> selectResult;

        QueryResult(Optional<List<Map<String, String>>> selectResult) {
            this.selectResult = selectResult;
        }

        /**
         * @return rows as column to value maps; empty for a query that is no select
         */
        public Optional<List<Map<String, String>>> getSelectResultAsMapRows() {
            return selectResult;
        }
    }
}
