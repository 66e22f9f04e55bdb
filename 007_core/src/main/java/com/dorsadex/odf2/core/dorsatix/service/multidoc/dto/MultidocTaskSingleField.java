/*
 * Immutable holder of one field value as a string; nothing here checks it for null.
 */
package com.dorsadex.odf2.core.dorsatix.service.multidoc.dto;

public class MultidocTaskSingleField implements MultidocTaskField {

    private final String value;

    public MultidocTaskSingleField(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
