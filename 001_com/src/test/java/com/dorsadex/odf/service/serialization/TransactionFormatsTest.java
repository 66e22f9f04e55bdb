/*
 * Checks the two JSON formats of a transaction against one sample transaction with a single
 * document. The business format is read back as a plain Jackson tree and is expected to use
 * renamed keys and plain text for single-valued fields. The internal format is expected to keep
 * bean property names and to wrap each single value in an object. Both tests end with a round
 * trip, so reading the written JSON must rebuild a transaction equal to the sample.
 */
package com.dorsadex.odf.service.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Field;
import com.dorsadex.odf.api.domain.GroupField;
import com.dorsadex.odf.api.domain.Transaction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TransactionFormatsTest {

    /**
     * Built by the static factory for each test instance. JUnit makes a new instance per test, so
     * neither test sees changes the other makes.
     */
    private final Transaction transaction = transaction();

    @Test
    void businessFormatRenamesDocumentPropertiesAndWritesSingleFieldsAsText() throws Exception {
        String json = BusinessProcessFormats.toJson(transaction);

        JsonNode document = new ObjectMapper().readTree(json).get("docs").get(0);
        assertEquals("invoice.pdf", document.get("doc_name").asText());
        assertEquals("ACME", document.get("meta").get("vendor").asText());
        assertEquals("12.50", document.get("doc_extracted_fields").get("total").asText());
        // Index 1 is the second row of the group, so the order the rows were added in must survive
        // serialization.
        assertEquals("2", document.get("doc_extracted_fields").get("lines").get(1).get("qty").asText());
        assertEquals("scan", document.get("doc_origin").get("doc_id").asText());
        // Neither a merged flag nor a plain name key may appear; the name is expected only under
        // its renamed key.
        assertFalse(document.has("merged") || document.has("name"));
        assertEquals(transaction, BusinessProcessFormats.fromJson(json));
    }

    @Test
    void internalFormatKeepsBeanNamesAndWritesSingleFieldsAsObjects() throws Exception {
        String json = InternalStorageFormats.toJson(transaction);

        JsonNode document = new ObjectMapper().readTree(json).get("docs").get(0);
        assertEquals("12.50", document.get("extractedFields").get("total").get("singleValue").asText());
        assertEquals("2", document.get("extractedFields").get("lines").get(1).get("qty").get("singleValue").asText());
        assertEquals(transaction, InternalStorageFormats.fromJson(json));
    }

    private static Transaction transaction() {
        Document origin = new Document();
        origin.setId("scan");
        Document document = new Document();
        document.setId("d1");
        document.setName("invoice.pdf");
        document.setType("Invoice");
        document.setTextLink("http://127.0.0.1/d1.txt");
        document.setOrigin(origin);
        document.putAttribute("vendor", "ACME");
        GroupField lines = new GroupField();
        lines.add(Map.of("item", Field.of("pen"), "qty", Field.of("1")));
        lines.add(Map.of("item", Field.of("ink"), "qty", Field.of("2")));
        Map<String, Field> fields = new LinkedHashMap<>();
        fields.put("total", Field.of("12.50"));
        // Copies the group's rows into an unmodifiable list, so the field holds a list of row
        // maps.
        fields.put("lines", Field.of(List.copyOf(lines)));
        document.setExtractedFields(fields);
        Transaction transaction = new Transaction();
        transaction.setId("t1");
        transaction.getDocs().add(document);
        return transaction;
    }
}
