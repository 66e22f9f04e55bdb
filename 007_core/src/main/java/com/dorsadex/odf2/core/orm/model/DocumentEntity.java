/*
 * Abstract ORMLite base that adds two string columns, original_document_link and type, to
 * OdfEntity, with plain getters and setters and no checks.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A stored document: where its original is kept, and its type.
 */
public abstract class DocumentEntity extends OdfEntity {

    @DatabaseField(columnName = "original_document_link")
    private String originalDocumentLink;

    /**
     * Free text; nothing here limits which type names are stored.
     */
    @DatabaseField(columnName = "type")
    private String type;

    public String getOriginalDocumentLink() {
        return originalDocumentLink;
    }

    public void setOriginalDocumentLink(String originalDocumentLink) {
        this.originalDocumentLink = originalDocumentLink;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
