/*
 * Adds to the older generation's transaction the id of the variation it was created under, stored
 * in 'variation_id'; OrmLite uses the public no-argument constructor when reading rows.
 */
package com.dorsadex.odf2.transaction.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A unit of business-process work, with the configuration instance it was started under.
 */
@DatabaseTable(tableName = "transaction")
public class Transaction extends com.dorsadex.odf2.core.orm.model.Transaction {

    @DatabaseField(columnName = "variation_id")
    private Long variationId;

    public Transaction() {
    }

    public Transaction(String status, Long variationId) {
        setStatus(status);
        this.variationId = variationId;
    }

    public Long getVariationId() {
        return variationId;
    }
}
