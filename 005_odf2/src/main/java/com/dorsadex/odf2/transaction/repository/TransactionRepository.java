/*
 * OrmLite access to transactions, keeping the run's Variation to stamp new ones.
 */
package com.dorsadex.odf2.transaction.repository;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.dorsatix.Variation;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Transactions of the use case. A new one is started under the run's configuration instance.
 */
public class TransactionRepository extends OrmLiteRepository<Transaction> {

    private final Variation variation;

    public TransactionRepository(ConnectionSource connectionSource, Variation variation) throws SQLException {
        super(connectionSource, Transaction.class);
        this.variation = variation;
    }

    public Transaction startNewTransaction(String status) {
        // Every transaction created here carries this run's variation id; the instance returned is
        // what create returns.
        return create(new Transaction(status, variation.getId()));
    }

    public Transaction getRequiredTransactionById(UUID transactionId) {
        // An absent row becomes an OdfException naming the id, such as "Transaction '<id>' does
        // not exist", rather than an empty Optional.
        return findById(transactionId).orElseThrow(() ->
                new OdfException(String.format("Transaction '%s' does not exist", transactionId)));
    }
}
