/*
 * Appends stage log rows for a transaction with a parameterised raw INSERT, built once per
 * repository from the DAO's table name.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.Stage;
import com.dorsadex.odf2.core.orm.model.internal.TransactionStageLog;

import java.sql.SQLException;
import java.time.Instant;
import java.util.UUID;

public class TransactionStageLogRepository extends OrmLiteRepository<TransactionStageLog> {

    private final String insertStatement;

    public TransactionStageLogRepository(ConnectionSource connection) throws SQLException {
        super(connection, TransactionStageLog.class);
        // Column order here must match the argument order in insertLogItem: stage, transaction,
        // bp, timestamp, event type.
        this.insertStatement = String.format(
                "INSERT INTO %s (%s, %s, %s, %s, %s)  VALUES (?, ?, ?, ?, ?)",
                dao.getTableName(),
                "stage_id",
                "transaction_uuid",
                "bp_uuid",
                "timestamp",
                "type");
    }

    public void insertLogItem(
            Stage stage,
            UUID transactionId,
            UUID bpUuid,
            TransactionStageLog.Event event,
            Instant timestamp) {
        // All values go in as strings: UUIDs via toString, the Instant in its ISO-8601 form and
        // the event by its enum name; a null argument fails before the query runs.
        try {
            dao.executeRaw(insertStatement, stage.getUuid().toString(), transactionId.toString(),
                    bpUuid.toString(), timestamp.toString(), event.name());
        } catch (SQLException e) {
            throw new OdfException("Unable to store transaction stage log item", e);
        }
    }
}
