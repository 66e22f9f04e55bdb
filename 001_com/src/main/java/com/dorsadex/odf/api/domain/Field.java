/*
 * Builds extracted values: a text becomes a SingleField, and a list of rows becomes a GroupField.
 */
package com.dorsadex.odf.api.domain;

import java.util.List;
import java.util.Map;

/**
 * A value extracted from a document: a single text or a group of rows of single values.
 */
public interface Field {

    static SingleField of(String value) {
        return new SingleField(value);
    }

    static Field of(List<Map<String, SingleField>> group) {
        // A GroupField is returned as is, not copied.
        if (group instanceof GroupField) {
            return (GroupField) group;
        }
        GroupField field = new GroupField();
        field.addAll(group);
        return field;
    }
}
