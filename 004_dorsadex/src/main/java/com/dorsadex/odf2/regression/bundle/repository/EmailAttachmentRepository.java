/*
 * Plain ORMLite-backed repository for EmailAttachment rows with no extra queries;
 * InputEmailRepository calls its create for each attachment of a new email.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.orm.repository.OrmLiteRepository;
import com.dorsadex.odf2.regression.bundle.model.EmailAttachment;

import java.sql.SQLException;

public class EmailAttachmentRepository extends OrmLiteRepository<EmailAttachment> {

    public EmailAttachmentRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, EmailAttachment.class);
    }
}
