/*
 * ORMLite row of the error table that records one failure. It holds the transaction the failure
 * happened in, the root transaction of that transaction's tree, a type of BUSINESS or TECHNICAL,
 * and a message. Rows are built through the two static factories, which pick the type from the
 * kind of exception. The public no-argument constructor is there for ORMLite to load rows.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An error of a transaction, also linked to the root of its tree.
 */
@DatabaseTable(tableName = "error")
public class ErrorEntity extends OdfEntity {

    public static final String BUSINESS = "BUSINESS";
    public static final String TECHNICAL = "TECHNICAL";

    /**
     * Foreign fields store only the transaction's id, so a loaded row has just that id set unless
     * it is refreshed.
     */
    @DatabaseField(columnName = "transaction_uuid", foreign = true)
    private Transaction transaction;

    @DatabaseField(columnName = "root_transaction_uuid", foreign = true)
    private Transaction rootTransaction;

    @DatabaseField(columnName = "type")
    private String type;

    /**
     * LONG_STRING lets messages exceed ORMLite's default string column width.
     */
    @DatabaseField(columnName = "message", dataType = DataType.LONG_STRING)
    private String message;

    public ErrorEntity() {
    }

    private ErrorEntity(Transaction transaction, Transaction rootTransaction, String type, String message) {
        this.transaction = transaction;
        this.rootTransaction = rootTransaction;
        this.type = type;
        this.message = message;
    }

    public static ErrorEntity forBusinessException(Transaction transaction, Transaction rootTransaction,
                                                   BusinessException e) {
        return new ErrorEntity(transaction, rootTransaction, BUSINESS, e.getMessage());
    }

    /**
     * The message names the exception class, as Throwable.toString gives it.
     */
    public static ErrorEntity forException(Transaction transaction, Transaction rootTransaction, Throwable e) {
        return new ErrorEntity(transaction, rootTransaction, TECHNICAL, e.toString());
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
