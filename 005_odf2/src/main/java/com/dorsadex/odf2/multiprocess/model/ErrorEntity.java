/*
 * An ORMLite row in the error table linking one transaction to one error message and an optional
 * status.
 */
package com.dorsadex.odf2.multiprocess.model;

import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An error raised inside a task on a transaction. Error handling tasks give it a status of their own.
 */
@DatabaseTable(tableName = "error")
@NoArgsConstructor
@Getter
public class ErrorEntity extends OdfEntity {

    /**
     * A foreign field: only the transaction's id is stored in transaction_uuid, the column
     * ErrorRepository queries by.
     */
    @DatabaseField(columnName = "transaction_uuid", foreign = true)
    private Transaction transaction;

    /**
     * The message names the exception class, as Throwable.toString gives it.
     */
    @DatabaseField(columnName = "message", dataType = DataType.LONG_STRING)
    private String message;

    /**
     * Only the status has a setter; the transaction and message stay fixed once built or loaded.
     */
    @Setter
    @DatabaseField(columnName = "status")
    private String status;

    /**
     * Status starts null until set; e.g. new IllegalStateException("x") gives the message
     * java.lang.IllegalStateException: x.
     */
    public ErrorEntity(Transaction transaction, Throwable e) {
        this.transaction = transaction;
        this.message = e.toString();
    }
}
