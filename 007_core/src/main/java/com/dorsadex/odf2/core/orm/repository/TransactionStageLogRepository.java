/*
 * Writes stage log rows with a hand-written parameterized INSERT, not through the DAO's entity
 * create, and wraps SQL failures in OdfException.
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
    /**
     * Field initializers run after the super constructor, so dao is already set here. The column
     * order must match the argument order in insertLogItem.
     */
    private final String insertStatement = String.format("INSERT INTO %s (%s, %s, %s, %s, %s)  VALUES (?, ?, ?, ?, ?)",
            dao.getTableName(), "stage_id", "transaction_uuid", "bp_uuid", "timestamp", "type");

    public TransactionStageLogRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TransactionStageLog.class);
    }

    public void insertLogItem(Stage stage, UUID transactionId, UUID bpUuid, TransactionStageLog.Event event, Instant timestamp) {
        try {
            // Every value is bound as a string: UUIDs through toString, the instant in ISO-8601
            // text, and the event as its enum constant name.
            dao.executeRaw(
                    insertStatement,
                    stage.getUuid().toString(),
                    transactionId.toString(),
                    bpUuid.toString(),
                    timestamp.toString(),
                    event.name()
            );
        } catch (SQLException e) {
            throw new OdfException("Unable to store transaction stage log item", e);
        }
    }
}
