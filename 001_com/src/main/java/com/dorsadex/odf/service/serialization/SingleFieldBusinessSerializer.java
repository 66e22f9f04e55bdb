/*
 * Writes a SingleField as a bare JSON string holding its value, the form that
 * FieldsBusinessDeserializer reads back.
 */
package com.dorsadex.odf.service.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.dorsadex.odf.api.domain.SingleField;

import java.io.IOException;

public class SingleFieldBusinessSerializer  extends StdSerializer<SingleField> {


    protected SingleFieldBusinessSerializer(Class<SingleField> t) {
        super(t);
    }

    public SingleFieldBusinessSerializer() {
        // Passes null as the handled type. BusinessProcessFormats gives SingleField.class when it
        // registers the serializer.
        this(null);
    }

    @Override
    public void serialize(SingleField value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // Only the value is written, and any other state of the field is dropped.
        jgen.writeString(value.getSingleValue());
    }
}
