/*
 * Builds recursive SQL queries over a transaction table whose rows link to a parent through
 * parent_uuid. The first walks up from a transaction to its root, the row whose parent is null;
 * the second walks down from a root and lists the uuid of the root and every descendant. Column
 * names are fixed, the table name comes from the constructor, and the UUID is inlined as a quoted
 * literal.
 */
package com.dorsadex.odf2.core.orm.repository;

import java.util.UUID;

class TransactionQueryBuilder {
    private static final String TRANSACTION_UUID_COLUMN_NAME = "uuid";
    private static final String TRANSACTION_PARENT_UUID_COLUMN_NAME = "parent_uuid";
    private final String tableName;

    TransactionQueryBuilder(String tableName) {
        this.tableName = tableName;
    }

    String selectRootTransactionQuery(UUID transactionId) {
        // Upward walk: for chain C to B to A, with A having a null parent, rec starts at C, joins
        // B, then A, and the final filter keeps only A's row.
        String query = "with rec(%1$s, %2$s) as (" +
                "select inp.%1$s, inp.%2$s from %3$s inp where %1$s='%4$s' " +
                "union all " +
                "select tab.%1$s, tab.%2$s from rec cur inner join %3$s tab on cur.%2$s = tab.%1$s" +
                ") select * from rec where %2$s is null";
        // Positional placeholders: 1 is the uuid column, 2 the parent column, 3 the table and 4
        // the transaction id.
        return String.format(query, TRANSACTION_UUID_COLUMN_NAME, TRANSACTION_PARENT_UUID_COLUMN_NAME,
                tableName, transactionId);
    }

    String selectTransactionsTreeQuery(UUID rootTransactionId) {
        // Downward walk: each step joins rows whose parent_uuid is a uuid already in rec, so the
        // result holds the root and all its descendants.
        String query = "with rec(%1$s, %2$s) as (" +
                "select inp.%1$s, inp.%2$s from %3$s inp where %1$s='%4$s' " +
                "union all " +
                "select tab.%1$s, tab.%2$s from rec cur inner join %3$s tab on cur.%1$s = tab.%2$s" +
                ") select %1$s from rec";
        return String.format(query, TRANSACTION_UUID_COLUMN_NAME, TRANSACTION_PARENT_UUID_COLUMN_NAME,
                tableName, rootTransactionId);
    }
}
