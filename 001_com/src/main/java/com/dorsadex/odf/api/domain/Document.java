/*
 * Holds one document's identity, storage links, attributes and extracted fields; Lombok @Data
 * supplies the accessors and value equality over every field, origin included.
 */
package com.dorsadex.odf.api.domain;

import java.util.Map;

import lombok.Data;

/**
 * One document of a transaction with its links, attributes and extracted fields. Equal documents
 * have equal values.
 */
@Data
public class Document {

    private String id;
    private String name;
    private String type;
    private String textLink;
    private String taggedTextLink;
    private String originalDocumentLink;
    private Document origin;
    private Attributes attributes;
    private Map<String, Field> extractedFields;
    private boolean merged;

    /**
     * Creates the attributes map on first use, so a document built by hand can take attributes
     * without a map being set first.
     */
    public void putAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new Attributes();
        }
        attributes.put(name, value);
    }
}
