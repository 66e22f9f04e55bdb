/*
 * ORMLite maps an order file to order_file, with a getter and setter for every field; its products
 * are the ProductItem rows whose order_file_uuid refers to it, the same rows that also point at
 * their invoice files.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * The product items of the emails of one business process run, reported as one CSV file.
 */
@Getter
@Setter
@DatabaseTable(tableName = "order_file")
public class OrderFile extends BusinessEntity {

    @DatabaseField(columnName = "name")
    private String name;
    /**
     * A signed URL, longer than a plain string column.
     */
    @DatabaseField(columnName = "download_url", dataType = DataType.LONG_STRING)
    private String downloadUrl;
    @ForeignCollectionField
    private Collection<ProductItem> products = new ArrayList<>();
}
