/*
 * Maps one row of the email_attachment table: a name plus a required link to the InputEmail it
 * belongs to. InputEmailRepository inserts these rows after inserting the owning email.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.model.DocumentEntity;

@DatabaseTable(tableName = "email_attachment")
public class EmailAttachment extends DocumentEntity {

    public static final String EMAIL_UUID_COLUMN = "email_uuid";
    public static final String NAME_COLUMN = "name";

    /**
     * Foreign field: ORMLite stores only the email's id in email_uuid, and because the column
     * cannot be null, the email must be saved before the attachment.
     */
    @DatabaseField(columnName = EMAIL_UUID_COLUMN, foreign = true, canBeNull = false)
    private InputEmail email;
    @DatabaseField(columnName = NAME_COLUMN, dataType = DataType.STRING)
    private String name;

    public EmailAttachment() {
    }

    public InputEmail getEmail() {
        return email;
    }

    public void setEmail(InputEmail email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
