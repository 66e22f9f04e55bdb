/*
 * Wraps one Jackson ObjectMapper that carries a custom module: SingleFieldBusinessSerializer
 * writes MultidocTaskSingleField values and FieldsBusinessDeserializer reads MultidocTaskField
 * values. parseObject and writeValueAsString wrap Jackson's checked exceptions in an unchecked
 * OdfException that keeps the original cause and message.
 */
package com.dorsadex.odf2.core.dorsatix.service.multidoc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.dorsatix.service.multidoc.dto.FieldsBusinessDeserializer;
import com.dorsadex.odf2.core.dorsatix.service.multidoc.dto.MultidocTaskField;
import com.dorsadex.odf2.core.dorsatix.service.multidoc.dto.MultidocTaskSingleField;
import com.dorsadex.odf2.core.dorsatix.service.multidoc.dto.SingleFieldBusinessSerializer;

import java.io.IOException;

public class MultidocTaskJsonObjectMapper {

    private final ObjectMapper objectMapper;

    public MultidocTaskJsonObjectMapper() {
        objectMapper = new ObjectMapper();
        final SimpleModule module = new SimpleModule();
        // The serializer and the deserializer are registered on different types. Writing therefore
        // targets the single-field type, while reading targets the general field type, which may
        // also come back as a group.
        module.addSerializer(MultidocTaskSingleField.class, new SingleFieldBusinessSerializer());
        module.addDeserializer(MultidocTaskField.class, new FieldsBusinessDeserializer());
        objectMapper.registerModule(module);
    }

    public <T> T parseObject(String jsonString, Class<T> objType) {
        // A reader is built for the requested type on each call, so one mapper serves any target
        // class.
        final ObjectReader objectReader = objectMapper.readerFor(objType);
        try {
            return objectReader.readValue(jsonString);
        } catch (IOException e) {
            throw new OdfException(String.format("Can't parse json to '%s', message = '%s'", objType, e.getMessage()), e);
        }
    }

    public String writeValueAsString(Object object) {
        try {
            // Output is pretty-printed with Jackson's default indenting, so it spans several
            // lines.
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new OdfException("Can't serialize object to string, message=" + e.getMessage(), e);
        }
    }
}
