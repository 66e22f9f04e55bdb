package com.dorsadex.odf.service;

import com.dorsadex.odf.api.domain.Transaction;

/**
 * Provides ability to interact with transactions
 */
public interface TransactionService {

    /**
     * Save transaction to the storage
     *
     * @param transaction for saving in storage
     */
    void save(Transaction transaction);

    /**
     * Loads transaction object by id from storage
     *
     * @param id of the required transaction
     * @return found {@link Transaction}
     */
    Transaction byId(String id);

    /**
     * Updates transaction in storage with provided one
     *
     * @param transaction for updating in storage
     */
    void update(Transaction transaction);

    /**
     * Removes transaction from the storage by provided id
     *
     * @param id of the transaction which should be removed
     */
    void delete(String id);
}
