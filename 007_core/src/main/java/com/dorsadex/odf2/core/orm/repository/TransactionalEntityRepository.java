/*
 * Gives repositories for any entity type tied to a transaction. They query on the transaction_uuid
 * column, turn missing rows into OdfException, and pick insert or update by whether the entity
 * already has a UUID.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class TransactionalEntityRepository<T extends OdfTransactionalEntity> extends OrmLiteRepository<T> {

    public TransactionalEntityRepository(ConnectionSource connectionSource, Class<T> entityType) throws SQLException {
        super(connectionSource, entityType);
    }

    /**
     * Returns an empty list when no rows match, never null.
     */
    public List<T> findByTransactionId(UUID transactionId) {
        try {
            return dao.queryBuilder()
                    .where()
                    .eq("transaction_uuid", transactionId)
                    .query();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Unlike findByTransactionId, no match throws instead of returning null or an empty value.
     */
    public T findFirstByTransactionId(UUID transactionId) {
        try {
            T first = dao.queryBuilder()
                    .where()
                    .eq("transaction_uuid", transactionId)
                    .queryForFirst();

            if (first == null) {
                throw new OdfException(String.format("No entity found matching transaction '%s'", transactionId));
            }

            return first;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public T getRequiredEntityById(UUID entityId) {
        return findById(entityId).orElseThrow(
                () -> new OdfException(String.format("No entity found with ID '%s'", entityId))
        );
    }

    public T createOrUpdate(T entity) {
        // A null UUID means the entity has not been stored yet, so it is created. Any entity with
        // a UUID goes to update.
        return entity.getUuid() == null ? create(entity) : update(entity);
    }
}
