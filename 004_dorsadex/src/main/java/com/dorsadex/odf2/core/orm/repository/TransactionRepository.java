/*
 * Queries and updates Transaction rows, which form parent-child trees through a parent_uuid
 * column. Simple lookups use ORMLite query builders, while the root and tree walks run raw SQL
 * from TransactionQueryBuilder, read UUID strings from the first result column and then load the
 * full entities by id. Both tree methods first check that the transaction exists, and every
 * SQLException becomes an OdfException.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;

public class TransactionRepository extends OrmLiteRepository<Transaction> {

    private final TransactionBuilder transactionBuilder;
    private final TransactionQueryBuilder transactionQueryBuilder;

    public TransactionRepository(ConnectionSource connection, TransactionBuilder transactionBuilder) throws SQLException {
        super(connection, Transaction.class);
        this.transactionBuilder = transactionBuilder;
        // The query builder gets the DAO's resolved table name, so its raw SQL targets the same
        // table as the DAO.
        this.transactionQueryBuilder = new TransactionQueryBuilder(dao.getTableName());
    }

    /**
     * New transactions start in INTAKE_IN_PROGRESS; the builder receives that status as its string
     * name.
     */
    public Transaction startNewTransaction() {
        return create(transactionBuilder.byStatus(TransactionStatus.INTAKE_IN_PROGRESS.toString()));
    }

    public List<Transaction> findByStatus(TransactionStatus status) {
        try {
            return dao.query(
                    dao.queryBuilder().where().eq("status", status).prepare()
            );
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public List<Transaction> findByIds(Collection<UUID> transactionIds) {
        try {
            return dao.query(dao.queryBuilder().where().in("uuid", transactionIds).prepare());
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Returns only direct children of the given parent, not deeper descendants.
     */
    public List<Transaction> findByParentTransaction(Transaction parent) {
        try {
            return dao.query(dao.queryBuilder().where().eq("parent_uuid", parent).prepare());
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Transaction getRequiredTransactionById(UUID transactionId) {
        return findById(transactionId)
                .orElseThrow(() -> new OdfException(String.format("Transaction '%s' does not exist", transactionId)));
    }

    /**
     * Fails with OdfException when the transaction is unknown, then takes the root UUID from the
     * first column of the first row of the raw query.
     */
    public Transaction getRootTransaction(Transaction transaction) {
        if (!existsById(transaction.getUuid())) {
            throw new OdfException(String.format("Transaction '%s' does not exist", transaction.getUuid()));
        }

        String sqlQuery = transactionQueryBuilder.selectRootTransactionQuery(transaction.getUuid());

        try {
            String[] firstResult = dao.queryRaw(sqlQuery).getFirstResult();

            // No row means the query found no root; this is reported as an error instead of
            // returning null.
            if (ArrayUtils.isEmpty(firstResult)) {
                throw new OdfException(String.format("Unable to find root for the transaction: %s", transaction.getUuid()));
            }

            String rootUuid = firstResult[0];

            return getRequiredTransactionById(UUID.fromString(rootUuid));

        } catch (SQLException e) {
            throw new OdfException("Failed to select root transaction", e);
        }
    }

    /**
     * Returns the entities whose UUIDs the raw tree query lists, loaded by a second IN query;
     * their order is whatever that second query returns.
     */
    public List<Transaction> findTransactionsTree(Transaction root) {
        if (!existsById(root.getUuid())) {
            throw new OdfException(String.format("Transaction '%s' does not exist", root.getUuid()));
        }

        String sqlQuery = transactionQueryBuilder.selectTransactionsTreeQuery(root.getUuid());

        try {
            List<UUID> foundIds = dao.queryRaw(sqlQuery).getResults().stream()
                    .map(result -> UUID.fromString(result[0]))
                    .collect(Collectors.toList());

            return findByIds(foundIds);

        } catch (SQLException e) {
            throw new OdfException(String.format("Failed to select transactions for root '%s'", root.getUuid()), e);
        }
    }

    public void updateStatusToHasError(Transaction transaction) {
        updateStatusToHasError(Collections.singletonList(transaction));
    }

    /**
     * Marks all listed transactions HAS_ERROR and stamps end_time with the current system time in
     * one UPDATE; an empty list returns before touching the database.
     */
    public void updateStatusToHasError(List<Transaction> transactions) {
        List<UUID> idsToUpdate = transactions.stream()
                .map(OdfEntity::getUuid)
                .collect(Collectors.toList());

        if (idsToUpdate.isEmpty()) {
            return;
        }

        try {
            UpdateBuilder<Transaction, UUID> updateBuilder = dao.updateBuilder();
            // Rows already in HAS_ERROR are excluded, so their existing end_time is kept. For
            // example, three ids with one already failed update two rows.
            updateBuilder.where()
                    .in("uuid", idsToUpdate)
                    .and()
                    .notIn("status", TransactionStatus.HAS_ERROR);

            updateBuilder
                    .updateColumnValue("status", TransactionStatus.HAS_ERROR)
                    .updateColumnValue("end_time", new Timestamp(System.currentTimeMillis()))
                    .update();
        } catch (SQLException e) {
            throw new OdfException("Failed to update transactions", e);
        }
    }
}
