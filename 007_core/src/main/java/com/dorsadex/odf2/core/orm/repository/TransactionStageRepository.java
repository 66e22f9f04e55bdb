/*
 * Finds a stage by its name column and treats a missing stage as an error, not an empty result.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.Stage;

import java.sql.SQLException;

public class TransactionStageRepository extends OrmLiteRepository<Stage> {

    public TransactionStageRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Stage.class);
    }

    public Stage findByName(String stageName) {
        try {
            // queryForFirst returns one row even if several stages share the name, and with no
            // ordering it is not fixed which one.
            Stage foundEntity = dao.queryBuilder()
                                   .where()
                                   .eq("name", stageName)
                                   .queryForFirst();

            // A null result means no row matched.
            if (foundEntity == null) {
                throw new OdfException(String.format("Unable to find Stage by name: '%s'", stageName));
            }

            return foundEntity;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
