/*
 * ORMLite maps one invoiced product to the product table, tied to its Invoice through
 * invoice_uuid, so it appears in that invoice's products collection.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * A product read from a picture, invoiced as one line of an invoice.
 */
@Setter
@DatabaseTable(tableName = "product")
public class Product extends BusinessEntity {

    @DatabaseField(columnName = "family")
    private String family;
    @DatabaseField(columnName = "sku")
    private String sku;
    @Getter
    @DatabaseField(columnName = "name")
    private String name;
    @Getter
    @DatabaseField(columnName = "description")
    private String description;
    /**
     * A BigDecimal keeps the amount as an exact decimal, whereas ProductItem keeps the price as
     * printed text.
     */
    @Getter
    @DatabaseField(columnName = "price")
    private BigDecimal price;
    @DatabaseField(columnName = "tax_rate")
    private String taxRate;
    @DatabaseField(columnName = "invoice_uuid", foreign = true)
    private Invoice invoice;
}
