/*
 * Persists Invoice rows with their Product children and lists invoices by transaction id. It is
 * constructor-injected with the ProductRepository it delegates to, and OutputEmailRepository saves
 * invoices through it.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.Invoice;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class InvoiceRepository extends TransactionalEntityRepository<Invoice> {

    private final ProductRepository productRepository;

    @Inject
    public InvoiceRepository(ConnectionSource connectionSource, ProductRepository productRepository) throws SQLException {
        super(connectionSource, Invoice.class);
        this.productRepository = productRepository;
    }

    /**
     * Matches the transaction_uuid column by its literal name; an unknown id yields an empty list.
     */
    public List<Invoice> findAll(UUID transactionId) {
        try {
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public Invoice create(Invoice entity) {
        Invoice invoice = super.create(entity);
        // Products are saved after the invoice row, each through ProductRepository's inherited
        // createOrUpdate.
        invoice.getProducts().forEach(productRepository::createOrUpdate);
        return invoice;
    }
}
