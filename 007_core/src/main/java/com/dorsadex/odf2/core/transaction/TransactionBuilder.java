package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.orm.model.Transaction;

/**
 * Builds new transactions; they are stored by the caller.
 */
public class TransactionBuilder {

    public Transaction byStatus(String status) {
        Transaction transaction = new Transaction();
        transaction.setStatus(status);
        return transaction;
    }

    /**
     * A child starts in its parent's status.
     */
    public Transaction byParent(Transaction parent) {
        Transaction transaction = byStatus(parent.getStatus());
        transaction.setParent(parent);
        return transaction;
    }
}
