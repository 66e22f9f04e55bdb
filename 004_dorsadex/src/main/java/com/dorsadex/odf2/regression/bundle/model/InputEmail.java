/*
 * ORMLite maps a received email to the input_email table; Lombok gives every field a setter but
 * only attachments a getter.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.dorsadex.odf2.core.orm.model.InputEntity;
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
 * A received email. Its attachments are saved by InputEmailRepository.create after the email.
 */
@Setter
@DatabaseTable(tableName = "input_email")
public class InputEmail extends InputEntity {

    @DatabaseField(columnName = "from_address")
    private String from;
    @DatabaseField(columnName = "to_address")
    private String to;
    @DatabaseField(columnName = "subject")
    private String subject;
    @DatabaseField(columnName = "message", dataType = DataType.LONG_STRING)
    private String message;
    @DatabaseField(columnName = "received")
    private Date received;
    /**
     * ORMLite fills this from EmailAttachment rows whose foreign field points at this email; the
     * empty list lets a new email gather attachments before it is saved.
     */
    @Getter
    @ForeignCollectionField
    private Collection<EmailAttachment> attachments = new ArrayList<>();
}
