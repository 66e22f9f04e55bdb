/*
 * Reads and writes InputPicture rows, listing them by transaction id or finding one by name within
 * a run id. Both queries wrap SQLException in the unchecked OdfException.
 */
package com.dorsadex.odf2.regression.bundle.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.regression.bundle.model.InputPicture;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class InputPictureRepository extends TransactionalEntityRepository<InputPicture> {

    public InputPictureRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, InputPicture.class);
    }

    public List<InputPicture> findAll(UUID transactionId) {
        try {
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Optional<InputPicture> findByNameAndRunId(String name, String bpRunId) {
        try {
            // Both conditions must match exactly. If several rows share the pair, queryForFirst
            // returns only one of them; if none matches it returns null, which becomes an empty
            // Optional.
            InputPicture foundEntity = dao.queryBuilder()
                    .where().eq(InputPicture.NAME_COLUMN, name)
                    .and()
                    .eq(InputPicture.BP_RUN_ID_COLUMN, bpRunId)
                    .queryForFirst();
            return Optional.ofNullable(foundEntity);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
