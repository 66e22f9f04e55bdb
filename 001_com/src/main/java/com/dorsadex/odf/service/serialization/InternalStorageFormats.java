/*
 * Converts a Transaction to and from the internal storage JSON using Jackson's default property
 * names. Writing installs no custom serializer, so a SingleField is written through its getters as
 * an object with singleValue. Reading installs FieldsInternalDeserializer, which expects exactly
 * that shape.
 */
package com.dorsadex.odf.service.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.dorsadex.odf.api.domain.Field;
import com.dorsadex.odf.api.domain.Transaction;

import java.io.IOException;

public class InternalStorageFormats {

    public static String toJson(Transaction transaction) {
        // A new mapper is built on each call, so this format never picks up the business mix-in.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(transaction);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Cannot serialize transaction to json", e);
        }
    }

    public static Transaction fromJson(String json) {
        ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addDeserializer(Field.class, new FieldsInternalDeserializer());
        objectMapper.registerModule(module);


        try {
            return objectMapper.readValue(json, Transaction.class);
        } catch (IOException e) {
            throw new RuntimeException("Cannot deserialize transaction from json", e);
        }
    }
}
