/*
 * Reads a Field from the business JSON layout. There a single field is a bare value, and a group
 * field is an array of objects in which each object is one row of named values. Values are taken
 * through asText, so numbers and booleans become their text form, and LinkedHashMap keeps each
 * row's key order.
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
import java.util.List;
import java.util.Map;

public class FieldsBusinessDeserializer extends StdDeserializer<Field> {

    public FieldsBusinessDeserializer() {
        // The handled type passed to StdDeserializer is Map.class. BusinessProcessFormats binds
        // this class to Field when it registers it.
        super(Map.class);
    }

    @Override
    public Field deserialize(JsonParser jp, DeserializationContext ctxt) {
        try {
            JsonNode node = jp.getCodec().readTree(jp);
            if (node.isArray()) { //handle group field
                return getGroupField((ArrayNode) node);
            } else { //default value is single field
                // Any node that is not an array takes this path. For example, the number 42
                // becomes the single field "42".
                return Field.of(node.asText());
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot deserialize Field from Json", e);
        }
    }

    private Field getGroupField(ArrayNode groupFieldJsonArray) {
        List<Map<String, SingleField>> groupField = new GroupField();
        for (JsonNode groupEntryJsonNode : groupFieldJsonArray) {
            // Every element is cast to ObjectNode. A non-object element throws ClassCastException,
            // which the IOException handler does not catch. For example, [{"a":"1","b":"2"}] gives
            // one row mapping a to 1 and b to 2.
            Map<String, SingleField> groupEntry = getGroupEntry((ObjectNode) groupEntryJsonNode);
            groupField.add(groupEntry);
        }
        return Field.of(groupField);
    }

    private Map<String, SingleField> getGroupEntry(ObjectNode groupEntryJsonNode) {
        Map<String, SingleField> groupEntry = new LinkedHashMap<>();
        groupEntryJsonNode.fields().forEachRemaining(fieldValuePair -> {
            groupEntry.put(fieldValuePair.getKey(), Field.of(fieldValuePair.getValue().asText()));
        });
        return groupEntry;
    }

}
