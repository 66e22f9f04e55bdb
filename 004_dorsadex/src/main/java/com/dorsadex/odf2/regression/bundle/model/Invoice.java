/*
 * ORMLite maps an invoice to the invoice table; its products are the product rows whose
 * invoice_uuid refers to it, and it points to its OutputEmail through output_email_uuid, which
 * puts it in that email's attachments.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * An invoice of products, as the invoicing application made it; sent as an attachment of an
 * output email.
 */
@Setter
@DatabaseTable(tableName = "invoice")
public class Invoice extends BusinessEntity {

    @Getter
    @ForeignCollectionField
    private Collection<Product> products = new ArrayList<>();
    @Getter
    @DatabaseField(columnName = "invoice_number")
    private String invoiceNumber;
    @DatabaseField(columnName = "date")
    private Date date;
    @DatabaseField(columnName = "due_date")
    private Date dueDate;
    @DatabaseField(columnName = "payment_method")
    private String paymentMethod;
    @DatabaseField(columnName = "invoice_status")
    private String invoiceStatus;
    @Getter
    @DatabaseField(columnName = "download_url")
    private String downloadUrl;
    /**
     * A foreign field: only the email's id is stored in output_email_uuid, and a read invoice gets
     * an OutputEmail holding just that id unless it is refreshed.
     */
    @DatabaseField(columnName = "output_email_uuid", foreign = true)
    private OutputEmail email;
}
