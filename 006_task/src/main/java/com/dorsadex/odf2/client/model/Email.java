/*
 * ORMLite maps the annotated fields to columns of the email table, and Lombok generates their
 * getters and setters; the link to a transaction is inherited from OdfTransactionalEntity.
 */
package com.dorsadex.odf2.client.model;

import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * An email received for a transaction. Its attachments travel with it as JSON only.
 */
@DatabaseTable(tableName = "email")
@Getter
@Setter
public class Email extends OdfTransactionalEntity {

    @DatabaseField(columnName = "subject")
    private String subject;

    /**
     * LONG_STRING gives the body a long text column rather than a length-limited one.
     */
    @DatabaseField(columnName = "message", dataType = DataType.LONG_STRING)
    private String message;

    @DatabaseField(columnName = "received")
    private Date received;

    private List<Attachment> attachments;
}
