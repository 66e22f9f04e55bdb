/*
 * Reads a JSON value into a MultidocTaskField: a JSON array becomes a group field, and any other
 * node becomes a single field made from its text. Each array element is read as an object, and its
 * entries become an ordered map from name to single field. The group is the list of those maps.
 */
package com.dorsadex.odf2.core.dorsatix.service.multidoc.dto;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dorsadex.odf2.core.OdfException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldsBusinessDeserializer extends StdDeserializer<MultidocTaskField> {

    public FieldsBusinessDeserializer() {
        super(Map.class);
    }

    @Override
    public MultidocTaskField deserialize(JsonParser jp, DeserializationContext ctxt) {
        try {
            // Reads the whole value as a tree first, so its shape can be checked before choosing
            // between a group and a single field.
            JsonNode node = jp.getCodec().readTree(jp);
            if (node.isArray())
                return getGroupField((ArrayNode) node);
            else
                return MultidocTaskField.of(node.asText());

        } catch (IOException e) {
            throw new OdfException("Cannot deserialize Json to field", e);
        }
    }

    private MultidocTaskField getGroupField(ArrayNode groupFieldJsonArray) {
        final List<Map<String, MultidocTaskSingleField>> groupField = new MultidocTaskGroupField();
        for (JsonNode groupEntryJsonNode : groupFieldJsonArray) {
            // Each element must be a JSON object; any other element fails this cast with a
            // ClassCastException rather than the OdfException thrown in deserialize.
            Map<String, MultidocTaskSingleField> groupEntry = getGroupEntry((ObjectNode) groupEntryJsonNode);
            groupField.add(groupEntry);
        }
        return MultidocTaskField.of(groupField);
    }

    private Map<String, MultidocTaskSingleField> getGroupEntry(ObjectNode groupEntryJsonNode) {
        Map<String, MultidocTaskSingleField> groupEntry = new LinkedHashMap<>();
        groupEntryJsonNode.fields().forEachRemaining(fieldValuePair -> {
            // Nested values are flattened with asText. For [{"a":"1","b":"2"}] the group holds one
            // map with a→"1" and b→"2", kept in JSON key order by the LinkedHashMap.
            groupEntry.put(fieldValuePair.getKey(), MultidocTaskField.of(fieldValuePair.getValue().asText()));
        });
        return groupEntry;
    }
}
