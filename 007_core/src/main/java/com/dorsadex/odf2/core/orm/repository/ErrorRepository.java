/*
 * Reads error records linked to a transaction; the generic create, update and delete operations
 * come from OrmLiteRepository.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class ErrorRepository extends OrmLiteRepository<ErrorEntity> {

    public ErrorRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ErrorEntity.class);
    }

    public List<ErrorEntity> findAll(UUID transactionId) {
        try {
            // Matches the transaction_uuid column exactly; returns an empty list when the
            // transaction has no errors and wraps SQL failures in OdfException.
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
