/*
 * Holds a list of documents, stored as given, behind a chainable setter and a generated getter.
 */
package com.dorsadex.jnw.model;

import java.util.List;

import lombok.Getter;

@Getter
public class Documents {
    private List<Document> documents;

    public Documents documents(List<Document> documents) {
        this.documents = documents;
        return this;
    }
}
