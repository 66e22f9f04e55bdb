/*
 * Mapping of the transaction_stage_log table, one row per stage event. StageLoggingService writes
 * the rows through TransactionStageLogRepository.insertLogItem. Stage, transaction and
 * business-process ids are all held as text.
 */
package com.dorsadex.odf2.core.orm.model.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a transaction entered or left a stage. Rows are written by raw INSERT, so the id is made by
 * the database and the timestamp is ISO-8601 text.
 */
@DatabaseTable(tableName = "transaction_stage_log")
public class TransactionStageLog {

    public enum Event {
        STARTED,
        COMPLETED
    }

    /**
     * A database-generated long id, unlike the UUID ids of OdfEntity.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(columnName = "stage_id")
    private String stageId;

    @DatabaseField(columnName = "transaction_uuid")
    private String transactionUuid;

    @DatabaseField(columnName = "bp_uuid")
    private String bpUuid;

    @DatabaseField(columnName = "timestamp")
    private String timestamp;

    @DatabaseField(columnName = "type")
    private String type;
}
