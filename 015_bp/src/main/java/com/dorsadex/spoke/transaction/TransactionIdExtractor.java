/*
 * Reads the header line of an output CSV and returns the first column name that ends in
 * transaction_id, ignoring case.
 */
package com.dorsadex.spoke.transaction;

import com.dorsadex.spoke.csv.CsvData;

import java.nio.file.Path;
import java.util.Locale;

/**
 * Finds the column of a business process's output data that holds the transaction ids.
 */
public class TransactionIdExtractor {

    private static final String TRANSACTION_ID = "transaction_id";

    private final Path dataPath;

    public TransactionIdExtractor(Path dataPath) {
        this.dataPath = dataPath;
    }

    /**
     * @return name of the first column whose name ends with "transaction_id", such as
     * "_sys_transaction_id"
     */
    public String get() {
        // Locale.ROOT keeps the lowercasing independent of the default locale. The name is
        // returned as written, so "_SYS_Transaction_ID" comes back unchanged; no match throws.
        return new CsvData(dataPath.toFile()).getHeaders().stream()
                .filter(header -> header.toLowerCase(Locale.ROOT).endsWith(TRANSACTION_ID))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        String.format("No transaction id column in output data %s", dataPath)));
    }
}
