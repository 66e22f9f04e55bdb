package com.dorsadex.odf.processor;

import com.dorsadex.odf.api.domain.Transaction;

import java.util.List;

/**
 * Provides ability to process multiple {@link Transaction} at once (e.g. sort or group them)
 */
public interface MultipleTransactionProcessor {
    /**
     * Processes {@link Transaction}s
     *
     * @param transactions for processing
     * @return processed list of {@link Transaction}
     */
    List<Transaction> process(List<Transaction> transactions);
}
