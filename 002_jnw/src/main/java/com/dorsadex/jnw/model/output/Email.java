/*
 * Immutable pair of one sender and the documents from their message; DocumentProvider splits each
 * instance into separate "sender" and "documents" output values.
 */
package com.dorsadex.jnw.model.output;

import com.dorsadex.jnw.model.Documents;
import com.dorsadex.jnw.model.Sender;

public class Email {
    private final Sender sender;
    private final Documents documents;

    public Email(Sender sender, Documents documents) {
        this.sender = sender;
        this.documents = documents;
    }

    public Sender getSender() {
        return sender;
    }

    public Documents getDocuments() {
        return documents;
    }
}
