/*
 * Stores and removes JoinEntity rows, which link an entity's UUID and its transaction under a
 * string key. Lookups go by key or by entity UUID. Deletes go in bulk, either by the UUIDs of a
 * collection of entities or by the UUIDs of parent transactions. Bulk deletes build a single IN
 * query and skip the database when the id list is empty.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.JoinEntity;
import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class JoinRepository extends OrmLiteRepository<JoinEntity> {
    public JoinRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, JoinEntity.class);
    }

    public List<JoinEntity> findAllByKey(String key) {
        try {
            // Returns every link with this key, possibly several, or an empty list.
            return dao.queryForEq("key", key);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Optional<JoinEntity> findByEntityUuid(UUID entityUuid) {
        try {
            // queryForFirst gives the first matching row or null; if several links point to the
            // same entity, only one is returned.
            return Optional.ofNullable(dao.queryBuilder()
                    .where()
                    .eq("entity_uuid", entityUuid)
                    .queryForFirst());
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Copies the entity's UUID and its transaction into a new link, persists it through create and
     * returns that same instance.
     */
    public <T extends OdfTransactionalEntity> JoinEntity createJoinEntity(T entity, String key) {
        JoinEntity joinEntity = new JoinEntity();
        joinEntity.setKey(key);

        joinEntity.setEntityId(entity.getUuid());
        joinEntity.setParentTransaction(entity.getTransaction());

        return create(joinEntity);
    }

    public <T extends OdfTransactionalEntity> void deleteAllByEntities(Collection<T> entities) {
        List<UUID> idsToDelete = entities.stream()
                .map(OdfEntity::getUuid)
                .collect(Collectors.toList());

        // With no ids there is nothing to delete, so no statement is built or sent.
        if (idsToDelete.isEmpty()) {
            return;
        }

        try {
            DeleteBuilder<JoinEntity, UUID> builder = dao.deleteBuilder();

            builder.where()
                    .in("entity_uuid", idsToDelete);

            // Removes every link whose entity_uuid is in the list, in one statement.
            builder.delete();
        } catch (SQLException e) {
            throw new OdfException("The process of deleting the Join entities could not be completed", e);
        }
    }

    public void deleteAllByTransaction(Transaction transaction) {
        // Single-transaction form, sharing the bulk path below.
        deleteAllByTransactions(Collections.singletonList(transaction));
    }

    public void deleteAllByTransactions(List<Transaction> transactions) {
        List<UUID> idsToDelete = transactions.stream()
                .map(OdfEntity::getUuid)
                .collect(Collectors.toList());

        if (idsToDelete.isEmpty()) {
            return;
        }

        try {
            DeleteBuilder<JoinEntity, UUID> builder = dao.deleteBuilder();

            builder.where()
                    .in("parent_transaction", idsToDelete);

            builder.delete();
        } catch (SQLException e) {
            throw new OdfException("The process of deleting the Join entities could not be completed", e);
        }
    }
}
