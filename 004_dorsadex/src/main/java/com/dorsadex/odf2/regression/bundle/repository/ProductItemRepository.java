/*
 * Repository for ProductItem rows, shared by the result, order-file and invoice-file repositories,
 * which save their items through createOrUpdate.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.orm.repository.OrmLiteRepository;
import com.dorsadex.odf2.regression.bundle.model.ProductItem;

import java.sql.SQLException;

public class ProductItemRepository extends OrmLiteRepository<ProductItem> {

    public ProductItemRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ProductItem.class);
    }

    public ProductItem createOrUpdate(ProductItem entity) {
        // A null uuid marks an unsaved item, which is inserted; otherwise the existing row is
        // updated.
        return entity.getUuid() == null ? create(entity) : update(entity);
    }
}
