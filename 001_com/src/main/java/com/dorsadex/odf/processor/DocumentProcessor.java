package com.dorsadex.odf.processor;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Transaction;

import groovy.lang.Binding;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides ability to convert one document to another which will replace original document
 */
public abstract class DocumentProcessor implements TransactionProcessor {

    protected Binding binding;
    protected Map<String, String> params;

    @Inject
    public DocumentProcessor(Binding binding, Map<String, String> params) {
        this.binding = binding;
        this.params = params;
    }

    /**
     * Converts matched (by "_sys_doc_id" param) documents to new one (by {@link #processDocument(Document)})
     * and updates transaction with converted document
     *
     * @param transaction for processing
     * @return converted {@link Transaction}
     */
    @Override
    public Transaction transform(Transaction transaction) {
        // StringUtils.equals treats two nulls as equal, so a missing "_sys_doc_id" param matches a
        // document whose id is null.
        String docId = params.get("_sys_doc_id");
        // If no document has the id, get() throws NoSuchElementException and the transaction is
        // left unchanged.
        Document doc = transaction.getDocs().stream()
                .filter(document -> StringUtils.equals(document.getId(), docId))
                .findFirst()
                .get();

        Document newDoc = processDocument(doc);

        // Every document with the id is dropped, not only the one processed; the new document goes
        // at the end of a new list.
        List<Document> updatedDocs = transaction.getDocs().stream()
                .filter(document -> !StringUtils.equals(document.getId(), docId))
                .collect(Collectors.toList());

        updatedDocs.add(newDoc);
        transaction.setDocs(updatedDocs);
        return transaction;
    }

    /**
     * Converts {@link Document} to another one
     *
     * @param doc {@link Document} for conversion
     * @return converted {@link Document}
     */
    protected abstract Document processDocument(Document doc);
}
