/*
 * Persists Picture entities and pairs each new picture with its own freshly started transaction.
 */
package com.dorsadex.odf2.iacd.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.iacd.model.Picture;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;

import java.sql.SQLException;

public class PictureRepository extends TransactionalEntityRepository<Picture> {
    private final TransactionRepository transactionRepository;

    public PictureRepository(ConnectionSource connectionSource, TransactionRepository transactionRepository)
            throws SQLException {
        super(connectionSource, Picture.class);
        this.transactionRepository = transactionRepository;
    }

    /**
     * Starts a transaction with the argument NEW, stores a Picture linked to it, and returns the
     * transaction rather than the picture, so callers track the picture by transaction id;
     * findFirstByTransactionId later resolves it back.
     */
    public Transaction createInNewTransaction(String link) {
        Transaction transaction = transactionRepository.startNewTransaction("NEW");
        Picture picture = new Picture(transaction, link);
        create(picture);
        return transaction;
    }
}
