/*
 * ORMLite repository of Email rows, with the per-transaction lookups it inherits from
 * TransactionalEntityRepository.
 */
package com.dorsadex.odf2.client.repository;

import com.dorsadex.odf2.client.model.Email;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;

public class EmailRepository extends TransactionalEntityRepository<Email> {

    public EmailRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Email.class);
    }

    /**
     * The emails of the transaction.
     */
    public Collection<Email> findAll(UUID transactionId) {
        // Only another name for the inherited lookup by transaction id.
        return findByTransactionId(transactionId);
    }
}
