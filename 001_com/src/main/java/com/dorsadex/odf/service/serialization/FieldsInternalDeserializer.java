/*
 * Reads a Field from the internal storage layout. In that layout a single field is an object that
 * holds its value under singleValue. A group field is an array of objects whose members are
 * themselves such single-field objects. The code follows FieldsBusinessDeserializer except for how
 * single values are unwrapped.
 */
package com.dorsadex.odf.service.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dorsadex.odf.api.domain.Field;
import com.dorsadex.odf.api.domain.GroupField;
import com.dorsadex.odf.api.domain.SingleField;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FieldsInternalDeserializer extends StdDeserializer<Field> {

    public FieldsInternalDeserializer() {
        super(Map.class);
    }

    @Override
    public Field deserialize(JsonParser jp, DeserializationContext ctxt) {
        try {
            JsonNode node = jp.getCodec().readTree(jp);
            // Only arrays count as group fields. Any other node must be a single-field object.
            if (node.isArray()) { //handle group field
                return getGroupField((ArrayNode) node);
            } else { //default value is single field
                return getSingleField(node);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot deserialize Field from Json", e);
        }
    }

    private SingleField getSingleField(JsonNode node) {
        // If singleValue is missing, get returns null and asText throws NullPointerException. For
        // example, {"singleValue":"abc"} gives the single field abc.
        return Field.of(node.get("singleValue").asText());
    }

    private Field getGroupField(ArrayNode groupFieldJsonArray) {
        GroupField groupField = new GroupField();
        for (JsonNode groupEntryJsonNode : groupFieldJsonArray) {
            // Every array element must be an object, or the cast throws ClassCastException.
            Map<String, SingleField> groupEntry = getGroupEntry((ObjectNode) groupEntryJsonNode);
            groupField.add(groupEntry);
        }
        return Field.of(groupField);
    }

    private Map<String, SingleField> getGroupEntry(ObjectNode groupEntryJsonNode) {
        Map<String, SingleField> groupEntry = new LinkedHashMap<>();
        groupEntryJsonNode.fields().forEachRemaining(fieldValuePair -> {
            // Each member's value goes through getSingleField, so
            // [{"amount":{"singleValue":"10"}}] gives one row mapping amount to 10.
            groupEntry.put(fieldValuePair.getKey(), getSingleField(fieldValuePair.getValue()));
        });
        return groupEntry;
    }

}
