/*
 * An action given a Transaction; it may throw any Exception.
 */
package com.dorsadex.odf2.core.transaction;

import com.dorsadex.odf2.core.orm.model.Transaction;

@FunctionalInterface
public interface OperationOnTransaction {
    void doWithTransaction(Transaction transaction) throws Exception;
}
