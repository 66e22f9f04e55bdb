/*
 * Stores EmailProcessingResult rows together with their ProductItem children and lists results by
 * transaction. Creating a result writes the parent row first, then each product through
 * ProductItemRepository.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.EmailProcessingResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class EmailProcessingResultRepository extends TransactionalEntityRepository<EmailProcessingResult> {

    private final ProductItemRepository productItemRepository;

    public EmailProcessingResultRepository(ConnectionSource connectionSource,
                                           ProductItemRepository productItemRepository) throws SQLException {
        super(connectionSource, EmailProcessingResult.class);
        this.productItemRepository = productItemRepository;
    }

    public List<EmailProcessingResult> findAll(UUID transactionId) {
        try {
            // Filters on the literal transaction_uuid column; SQL errors are rethrown unchecked as
            // OdfException.
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public EmailProcessingResult create(EmailProcessingResult entity) {
        EmailProcessingResult processingResult = super.create(entity);

        // Each item goes through createOrUpdate, so an item without a uuid is inserted and one
        // that already has a uuid is updated; an empty list writes nothing.
        processingResult.getProducts().forEach(productItemRepository::createOrUpdate);

        return processingResult;
    }
}
