/*
 * Converts a Transaction to and from the business-process JSON layout. A Jackson mix-in renames
 * Document's properties, so id becomes doc_id and attributes becomes meta, and it hides isMerged.
 * A custom serializer writes each SingleField as a bare string, and a custom deserializer reads
 * Field values back from either a plain value or an array of objects. Each call builds its own
 * ObjectMapper, so the two methods share no state.
 */
package com.dorsadex.odf.service.serialization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.dorsadex.odf.api.domain.Attributes;
import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Field;
import com.dorsadex.odf.api.domain.SingleField;
import com.dorsadex.odf.api.domain.Transaction;

import java.io.IOException;
import java.util.Map;

public class BusinessProcessFormats {

    //mixin mapping Document properties to the Manual Task format names
    abstract class ManualTaskFormatAdapter {
        @JsonProperty("doc_id")
        abstract String getId();

        @JsonProperty("doc_name")
        abstract String getName();

        @JsonProperty("doc_type")
        abstract String getType();

        @JsonProperty("doc_text")
        abstract String getTextLink();

        @JsonProperty("doc_tagged_text")
        abstract String getTaggedTextLink();

        @JsonProperty("doc_original_link")
        abstract String getOriginalDocumentLink();

        /**
         * The nested origin is itself a Document, so it is written with the same renamed
         * properties.
         */
        @JsonProperty("doc_origin")
        abstract Document getOrigin();

        @JsonProperty("meta")
        abstract Attributes getAttributes();

        @JsonProperty("doc_extracted_fields")
        abstract Map<String, Field> getExtractedFields();

        /**
         * Excluded when writing and when reading.
         */
        @JsonIgnore
        abstract Document isMerged();
    }


    public static String toJson(Transaction transaction) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Only Document is renamed, so Transaction's own properties keep the names Jackson derives
        // from its getters.
        objectMapper.addMixIn(Document.class, ManualTaskFormatAdapter.class);
        SimpleModule module = new SimpleModule();

        // Output matches what fromJson accepts: a single field written as "x" is read back as a
        // single field holding x.
        module.addSerializer(SingleField.class, new SingleFieldBusinessSerializer());

        objectMapper.registerModule(module);


        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(transaction);
        } catch (JsonProcessingException e) {
            // The checked exception is wrapped as unchecked, so callers need no throws clause.
            throw new RuntimeException("Cannot serialize transaction to json", e);
        }
    }

    public static Transaction fromJson(String json) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.addMixIn(Document.class, ManualTaskFormatAdapter.class);
        SimpleModule module = new SimpleModule();
        module.addDeserializer(Field.class, new FieldsBusinessDeserializer());
        objectMapper.registerModule(module);

        try {
            return objectMapper.readValue(json, Transaction.class);
        } catch (IOException e) {
            throw new RuntimeException("Cannot deserialize transaction from json", e);
        }
    }
}
