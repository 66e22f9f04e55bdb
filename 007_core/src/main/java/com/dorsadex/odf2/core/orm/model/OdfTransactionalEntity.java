/*
 * Adds a foreign reference to the owning Transaction on top of the UUID-keyed base. Runners set it
 * before saving, and repositories then find entities by the transaction's id.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * An entity that belongs to a transaction, through column "transaction_uuid".
 */
public abstract class OdfTransactionalEntity extends OdfEntity {

    @DatabaseField(columnName = "transaction_uuid", foreign = true)
    private Transaction transaction;

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
