/*
 * Jackson serializer that writes a single field as its bare string, so the JSON shows "abc" rather
 * than an object with a value property.
 */
package com.dorsadex.odf2.core.dorsatix.service.multidoc.dto;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a single field as its plain value.
 */
public class SingleFieldBusinessSerializer extends StdSerializer<MultidocTaskSingleField> {

    public SingleFieldBusinessSerializer() {
        // Passing the class tells Jackson which type this serializer handles.
        super(MultidocTaskSingleField.class);
    }

    @Override
    public void serialize(MultidocTaskSingleField value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        jgen.writeString(value.getValue());
    }
}
