/*
 * Maps a row of the text table, storing the content field in a column named text and tying it to a
 * transaction through OdfTransactionalEntity.
 */
package com.dorsadex.odf2.iacd.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.Transaction;

@DatabaseTable(tableName = "text")
public class Text extends OdfTransactionalEntity {
    private static final String CONTENT_COLUMN = "text";

    @DatabaseField(columnName = CONTENT_COLUMN, dataType = DataType.STRING)
    private String content;

    /**
     * Left empty so ORMLite can instantiate the entity when reading rows.
     */
    public Text() {
    }

    public Text(Transaction transaction, String content) {
        super(transaction);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
