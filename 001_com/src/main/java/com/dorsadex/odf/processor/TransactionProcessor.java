package com.dorsadex.odf.processor;

import com.dorsadex.odf.api.domain.Transaction;

/**
 * Provides ability to transform document and its data in transaction
 */
public interface TransactionProcessor {
    /**
     * Transforms transaction and its docs
     *
     * @param transaction for processing
     * @return transformed {@link Transaction}
     */
    Transaction transform(Transaction transaction);
}
