/*
 * Tests the two processor kinds on hand-built transactions: a DocumentConverter replaces each
 * document its filter matches with that document's conversions, and a DocumentProcessor replaces
 * the documents carrying the step's _sys_doc_id with one processed result. Both change the
 * transaction's document list in place.
 */
package com.dorsadex.odf.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Transaction;

import groovy.lang.Binding;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TransactionProcessorsTest {

    @Test
    void converterReplacesEachMatchingDocumentByItsConversions() {
        // Two equal a documents and a c whose conversion is empty probe duplicates and removal.
        Transaction transaction = transaction(document("a", "Pdf"), document("b", "Text"), document("a", "Pdf"),
                document("c", "Pdf"));
        TransactionProcessor splitter = new DocumentConverter() {
            @Override
            protected Predicate<Document> getDocumentFilter() {
                return document -> "Pdf".equals(document.getType());
            }

            @Override
            protected Set<Document> convertDocument(Document doc) {
                // c converts to nothing; a becomes a1 and a2 in a HashSet, whose order is not
                // fixed, hence the set comparison below.
                return "c".equals(doc.getId()) ? Collections.emptySet()
                        : new HashSet<>(Arrays.asList(document(doc.getId() + "1", "Page"), document(doc.getId() + "2", "Page")));
            }
        };

        // transform returns the very transaction it was given.
        assertSame(transaction, splitter.transform(transaction));
        // b is left alone and stays first; both a documents yield equal a1 and a2, which appear
        // once each, and c is gone, so 3 documents remain.
        assertEquals("b", transaction.getDocs().get(0).getId());
        assertEquals(Set.of("a1", "a2"), transaction.getDocs().stream().skip(1).map(Document::getId).collect(Collectors.toSet()));
        assertEquals(3, transaction.getDocs().size());
    }

    @Test
    void processorReplacesTheDocumentsOfTheStepsDocIdAtTheEnd() {
        // Two documents share id a but differ in type, to show which one gets processed.
        Transaction transaction = transaction(document("a", "Invoice"), document("b", "Invoice"), document("a", "Copy"));

        processor("a").transform(transaction);

        // Both a documents leave and a single result is appended after b; its type shows the first
        // a, the Invoice, was processed.
        assertEquals(List.of("b", "a"), transaction.getDocs().stream().map(Document::getId).collect(Collectors.toList()));
        assertEquals("Invoice checked", transaction.getDocs().get(1).getType());
        // An id that no document has throws NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> processor("x").transform(transaction));
    }

    private static DocumentProcessor processor(String docId) {
        // The step's document id arrives in the params under _sys_doc_id; an empty Binding is
        // enough here.
        return new DocumentProcessor(new Binding(), Map.of("_sys_doc_id", docId)) {
            @Override
            protected Document processDocument(Document doc) {
                return document(doc.getId(), doc.getType() + " checked");
            }
        };
    }

    private static Transaction transaction(Document... documents) {
        Transaction transaction = new Transaction();
        transaction.getDocs().addAll(Arrays.asList(documents));
        return transaction;
    }

    private static Document document(String id, String type) {
        Document document = new Document();
        document.setId(id);
        document.setType(type);
        return document;
    }
}
