/*
 * Maps a row of email_processing_result that owns a collection of ProductItem rows;
 * EmailProcessingResultRepository saves those items after saving the result itself.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.model.BusinessEntity;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "email_processing_result")
public class EmailProcessingResult extends BusinessEntity {

    /**
     * Starts as an empty list, so create can iterate it before any items are added.
     */
    @ForeignCollectionField
    private Collection<ProductItem> products = new ArrayList<>();

    public Collection<ProductItem> getProducts() {
        return products;
    }

    public void setProducts(Collection<ProductItem> products) {
        this.products = products;
    }
}
