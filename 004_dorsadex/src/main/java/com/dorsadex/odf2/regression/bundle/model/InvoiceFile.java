/*
 * ORMLite maps an invoice document to invoice_file; its product items are the ProductItem rows
 * whose invoice_file_uuid refers to it, and only name and productItems have getters.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * One invoice document of an email; its name is the S3 key of the document.
 */
@Setter
@DatabaseTable(tableName = "invoice_file")
public class InvoiceFile extends BusinessEntity {

    @Getter
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "download_url")
    private String downloadUrl;
    @DatabaseField(columnName = "type")
    private String type;
    /**
     * Starts empty so a new file can collect items in memory before any row exists.
     */
    @Getter
    @ForeignCollectionField
    private Collection<ProductItem> productItems = new ArrayList<>();
}
