/*
 * Narrows the older generation's transactional repository to this generation's entity base type;
 * connection source and entity class pass straight through, with no added behaviour.
 */
package com.dorsadex.odf2.transaction.repository;

import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Repository of entities that belong to a transaction.
 */
public class TransactionalEntityRepository<T extends OdfTransactionalEntity>
        extends com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository<T> {

    public TransactionalEntityRepository(ConnectionSource connectionSource, Class<T> entityType) throws SQLException {
        super(connectionSource, entityType);
    }
}
