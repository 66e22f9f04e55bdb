/*
 * Reads ErrorEntity rows through the inherited DAO, adding one lookup of all the errors of a
 * transaction.
 */
package com.dorsadex.odf2.multiprocess.repository;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * DatabaseModule builds it once on the shared connection source.
 */
public class ErrorRepository extends OrmLiteRepository<ErrorEntity> {

    public ErrorRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ErrorEntity.class);
    }

    /**
     * An unknown id gives an empty list.
     */
    public List<ErrorEntity> findByTransactionId(UUID transactionId) {
        try {
            // Matches the stored foreign id column, so every error of the transaction comes back,
            // in the order the database returns them.
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            // The checked SQLException becomes an unchecked OdfException, so callers in streams
            // need no try block.
            throw new OdfException(e);
        }
    }
}
