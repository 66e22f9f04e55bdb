/*
 * Repository for Product rows that adds a lookup of all products for one transaction;
 * InvoiceRepository uses its inherited createOrUpdate when saving an invoice's products.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.Product;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class ProductRepository extends TransactionalEntityRepository<Product> {

    public ProductRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Product.class);
    }

    public List<Product> findAll(UUID transactionId) {
        try {
            // Matches on the literal transaction_uuid column; SQLException is rethrown as the
            // unchecked OdfException.
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
