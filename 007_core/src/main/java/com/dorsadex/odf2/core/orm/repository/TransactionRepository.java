/*
 * Stores and queries transaction rows through the ORMLite DAO, where transactions link to a
 * parent. New transactions are built with an intake-in-progress status. Lookups run by status, by
 * id set or by parent. Raw SQL from a query builder bound to the table name finds a transaction's
 * root, and finds the ids of the tree below a root, which are then reloaded as entities through
 * findByIds. Error marking sets HAS_ERROR and an end time on a batch in one UPDATE, and every
 * SQLException caught here is rethrown as OdfException.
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

    public TransactionRepository(ConnectionSource connectionSource, TransactionBuilder transactionBuilder) throws SQLException {
        super(connectionSource, Transaction.class);
        this.transactionBuilder = transactionBuilder;
        // The query builder needs the DAO's table name, so it can only be created after the super
        // constructor has set up dao.
        this.transactionQueryBuilder = new TransactionQueryBuilder(dao.getTableName());
    }

    public Transaction startNewTransaction() {
        // The builder takes the status as its string form, and create then stores the built
        // entity.
        return create(transactionBuilder.byStatus(TransactionStatus.INTAKE_IN_PROGRESS.toString()));
    }

    public List<Transaction> findByStatus(TransactionStatus status) {
        try {
            return dao.query(dao.queryBuilder()
                    .where()
                    .eq("status", status)
                    .prepare());
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public List<Transaction> findByIds(Collection<UUID> transactionIds) {
        try {
            return dao.query(dao.queryBuilder()
                    .where()
                    .in("uuid", transactionIds)
                    .prepare());
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * The parent entity itself is the value compared with the parent_uuid column.
     */
    public List<Transaction> findByParentTransaction(Transaction parent) {
        try {
            return dao.query(dao.queryBuilder()
                    .where()
                    .eq("parent_uuid", parent)
                    .prepare());
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Transaction getRequiredTransactionById(UUID transactionId) {
        return findById(transactionId).orElseThrow(() -> new OdfException(String.format("Transaction '%s' does not exist", transactionId)));
    }

    public Transaction getRootTransaction(Transaction transaction) {
        // Checking first means a missing id fails with a plain "does not exist" message and the
        // root query never runs.
        if (!existsById(transaction.getUuid())) {
            throw new OdfException(String.format("Transaction '%s' does not exist", transaction.getUuid()));
        }

        String sqlQuery = transactionQueryBuilder.selectRootTransactionQuery(transaction.getUuid());

        try {
            // Only the first column of the first row is read, and it must hold the root's UUID as
            // text.
            String[] firstResult = dao.queryRaw(sqlQuery).getFirstResult();

            // ArrayUtils.isEmpty is true for both null and a zero-length array, so an empty result
            // row and a missing one both end here.
            if (ArrayUtils.isEmpty(firstResult)) {
                throw new OdfException(String.format("Unable to find root for the transaction: %s", transaction.getUuid()));
            }

            String rootUuid = firstResult[0];

            // A value that is not a valid UUID throws IllegalArgumentException from
            // UUID.fromString, which the SQLException handler below does not catch.
            return getRequiredTransactionById(UUID.fromString(rootUuid));
        } catch (SQLException e) {
            throw new OdfException("Failed to select root transaction", e);
        }
    }

    public List<Transaction> findTransactionsTree(Transaction root) {
        if (!existsById(root.getUuid())) {
            throw new OdfException(String.format("Transaction '%s' does not exist", root.getUuid()));
        }

        String sqlQuery = transactionQueryBuilder.selectTransactionsTreeQuery(root.getUuid());

        try {
            // Each row's first column is parsed as a UUID. The order of the returned list comes
            // from the IN query in findByIds, not from the tree query.
            List<UUID> foundIds = dao.queryRaw(sqlQuery)
                    .getResults()
                    .stream()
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

    public void updateStatusToHasError(List<Transaction> transactions) {
        List<UUID> idsToUpdate = transactions.stream()
                .map(OdfEntity::getUuid)
                .collect(Collectors.toList());

        // An empty input returns here, so no UPDATE with an empty IN list is sent.
        if (idsToUpdate.isEmpty()) {
            return;
        }

        try {
            UpdateBuilder<Transaction, UUID> builder = dao.updateBuilder();

            // Rows already in HAS_ERROR are left alone, so they keep the end_time from when they
            // were first marked.
            builder.where()
                   .in("uuid", idsToUpdate)
                   .and()
                   .notIn("status", TransactionStatus.HAS_ERROR);

            builder.updateColumnValue("status", TransactionStatus.HAS_ERROR)
                   .updateColumnValue("end_time", new Timestamp(System.currentTimeMillis()))
                   .update();
        } catch (SQLException e) {
            throw new OdfException("Failed to update transactions", e);
        }
    }
}
