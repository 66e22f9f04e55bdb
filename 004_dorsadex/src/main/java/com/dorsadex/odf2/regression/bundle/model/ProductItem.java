/*
 * ORMLite maps one invoice line to product_item with three foreign ids: its InvoiceFile, set at
 * construction, and the EmailProcessingResult and OrderFile, set later through the two setters,
 * which also puts the same row into OrderFile.products.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One line of an invoice, with the price as printed. It belongs to its invoice file, then to the
 * processing result of the email and to the order it is joined into.
 */
@NoArgsConstructor
@DatabaseTable(tableName = "product_item")
public class ProductItem extends OdfEntity {

    @DatabaseField(columnName = "invoice_file_uuid", foreign = true)
    private InvoiceFile invoiceFile;
    @Setter
    @DatabaseField(columnName = "email_processing_result_uuid", foreign = true)
    private EmailProcessingResult emailProcessingResult;
    @Setter
    @DatabaseField(columnName = "order_file_uuid", foreign = true)
    private OrderFile order;
    @Getter
    @DatabaseField(columnName = "name")
    private String name;
    @Getter
    @DatabaseField(columnName = "description")
    private String description;
    @Getter
    @DatabaseField(columnName = "price")
    private String price;

    /**
     * ORMLite builds rows it reads through the no-argument constructor; this one is for new items
     * and leaves the result and order links null until they are set.
     */
    public ProductItem(InvoiceFile invoiceFile, String name, String description, String price) {
        this.invoiceFile = invoiceFile;
        this.name = name;
        this.description = description;
        this.price = price;
    }
}
