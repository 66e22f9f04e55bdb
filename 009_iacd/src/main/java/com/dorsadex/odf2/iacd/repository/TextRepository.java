/*
 * Repository for Text entities that adds nothing to TransactionalEntityRepository;
 * IacdRegressionModule does the table step before constructing it.
 */
package com.dorsadex.odf2.iacd.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.iacd.model.Text;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;

import java.sql.SQLException;

public class TextRepository extends TransactionalEntityRepository<Text> {
    public TextRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Text.class);
    }
}
