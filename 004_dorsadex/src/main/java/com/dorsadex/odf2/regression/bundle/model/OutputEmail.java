/*
 * ORMLite maps an email to output_email; its attachments are the Invoice rows whose
 * output_email_uuid refers to it, and sent is a plain date column set through the Lombok setter.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * An email to send, with invoices as its attachments.
 */
@Setter
@DatabaseTable(tableName = "output_email")
public class OutputEmail extends BusinessEntity {

    @DatabaseField(columnName = "to_address")
    private String to;
    @Getter
    @DatabaseField(columnName = "subject")
    private String subject;
    /**
     * LONG_STRING makes message a long text column, so a body may exceed ORMLite's default
     * 255-character string width.
     */
    @Getter
    @DatabaseField(columnName = "message", dataType = DataType.LONG_STRING)
    private String message;
    @DatabaseField(columnName = "sent")
    private Date sent;
    @Getter
    @ForeignCollectionField
    private Collection<Invoice> attachments = new ArrayList<>();
}
