/*
 * Stores InputEmail rows with their attachments and lists emails by transaction id. create saves
 * the email first and then its attachments, which is the order the non-null email_uuid foreign key
 * needs.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.InputEmail;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class InputEmailRepository extends TransactionalEntityRepository<InputEmail> {

    private final EmailAttachmentRepository emailAttachmentRepository;

    public InputEmailRepository(ConnectionSource connectionSource,
                                EmailAttachmentRepository emailAttachmentRepository) throws SQLException {
        super(connectionSource, InputEmail.class);
        this.emailAttachmentRepository = emailAttachmentRepository;
    }

    public List<InputEmail> findAll(UUID transactionId) {
        try {
            // Returns every email whose transaction_uuid column equals the id, or an empty list;
            // SQL failures become OdfException.
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public InputEmail create(InputEmail entity) {
        InputEmail inputEmail = super.create(entity);

        // Attachments go through plain create, not createOrUpdate, so each one is inserted as a
        // new row.
        inputEmail.getAttachments().forEach(emailAttachmentRepository::create);

        return inputEmail;
    }
}
