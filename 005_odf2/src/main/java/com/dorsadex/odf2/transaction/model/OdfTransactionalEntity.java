/*
 * Ties an entity to a Transaction of this generation; the no-argument constructor lets OrmLite
 * instantiate rows when reading them.
 */
package com.dorsadex.odf2.transaction.model;

/**
 * An entity that belongs to a transaction, through column "transaction_uuid".
 */
public abstract class OdfTransactionalEntity extends com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity {

    protected OdfTransactionalEntity() {
    }

    protected OdfTransactionalEntity(Transaction transaction) {
        setTransaction(transaction);
    }
}
