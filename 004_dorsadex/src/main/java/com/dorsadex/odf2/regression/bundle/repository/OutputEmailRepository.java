/*
 * Persists OutputEmail rows whose attachments are Invoice entities, and lists output emails by
 * transaction id. Saving an email cascades through InvoiceRepository, so one create call writes
 * the email row and then each attached invoice.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.OutputEmail;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class OutputEmailRepository extends TransactionalEntityRepository<OutputEmail> {

    private final InvoiceRepository invoiceRepository;

    public OutputEmailRepository(ConnectionSource connectionSource,
                                 InvoiceRepository invoiceRepository) throws SQLException {
        super(connectionSource, OutputEmail.class);
        this.invoiceRepository = invoiceRepository;
    }

    public List<OutputEmail> findAll(UUID transactionId) {
        try {
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public OutputEmail create(OutputEmail entity) {
        OutputEmail outputEmail = super.create(entity);

        // Attachments are saved with InvoiceRepository's createOrUpdate after the email row,
        // rather than through a separate attachment repository.
        outputEmail.getAttachments().forEach(invoiceRepository::createOrUpdate);

        return outputEmail;
    }
}
