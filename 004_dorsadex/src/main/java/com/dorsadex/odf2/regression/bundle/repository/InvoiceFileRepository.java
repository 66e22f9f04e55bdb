/*
 * Persists InvoiceFile rows. Unlike the sibling repositories it hooks update rather than create,
 * so product items are written only when an existing invoice file is updated.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.InvoiceFile;

import java.sql.SQLException;

public class InvoiceFileRepository extends TransactionalEntityRepository<InvoiceFile> {

    private final ProductItemRepository productItemRepository;

    public InvoiceFileRepository(ConnectionSource connectionSource,
                                 ProductItemRepository productItemRepository) throws SQLException {
        super(connectionSource, InvoiceFile.class);
        this.productItemRepository = productItemRepository;
    }

    @Override
    public InvoiceFile update(InvoiceFile entity) {
        InvoiceFile invoiceFile = super.update(entity);

        // After the file's own row, items without a uuid are inserted and items with a uuid are
        // updated.
        invoiceFile.getProductItems().forEach(productItemRepository::createOrUpdate);

        return invoiceFile;
    }
}
