/*
 * Abstract ORMLite base that adds two nullable string columns, external_id and external_link, to
 * the transactional entity it extends, with plain getters and setters. Subclasses get these
 * columns in their own tables.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A business document of a transaction, known outside by its id and by a link to its content.
 */
public abstract class BusinessEntity extends OdfTransactionalEntity {

    @DatabaseField(columnName = "external_id")
    private String externalId;

    @DatabaseField(columnName = "external_link")
    private String externalLink;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }
}
