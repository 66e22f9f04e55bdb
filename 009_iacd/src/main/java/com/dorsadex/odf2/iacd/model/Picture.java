/*
 * Maps a picture row, which holds a link string in the link column and is tied to a transaction
 * through the inherited OdfTransactionalEntity state.
 */
package com.dorsadex.odf2.iacd.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.Transaction;

@DatabaseTable(tableName = "picture")
public class Picture extends OdfTransactionalEntity {
    private static final String LINK_COLUMN = "link";

    @DatabaseField(columnName = LINK_COLUMN, dataType = DataType.STRING)
    private String link;

    /**
     * No-argument constructor for ORMLite, which builds instances from rows and then fills the
     * fields.
     */
    public Picture() {
    }

    public Picture(Transaction transaction, String link) {
        super(transaction);
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
