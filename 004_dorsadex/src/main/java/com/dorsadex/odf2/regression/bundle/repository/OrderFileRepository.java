/*
 * Persists OrderFile rows with their ProductItem children and lists order files by transaction id.
 * create writes the order file first and then each product item, so the items are stored after
 * their parent exists.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.OrderFile;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class OrderFileRepository extends TransactionalEntityRepository<OrderFile> {

    private final ProductItemRepository productItemRepository;

    public OrderFileRepository(ConnectionSource connectionSource,
                               ProductItemRepository productItemRepository) throws SQLException {
        super(connectionSource, OrderFile.class);
        this.productItemRepository = productItemRepository;
    }

    public List<OrderFile> findAll(UUID transactionId) {
        try {
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public OrderFile create(OrderFile entity) {
        OrderFile orderFile = super.create(entity);

        // createOrUpdate inserts items that lack a uuid and updates the rest; an order file with
        // no products saves only its own row.
        orderFile.getProducts().forEach(productItemRepository::createOrUpdate);

        return orderFile;
    }
}
