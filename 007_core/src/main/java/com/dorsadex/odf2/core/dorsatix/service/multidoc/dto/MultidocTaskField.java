/*
 * Two static factories build multidoc task fields: a string becomes a single field, and a list of
 * column-to-value maps becomes a group field.
 */
package com.dorsadex.odf2.core.dorsatix.service.multidoc.dto;

import java.util.List;
import java.util.Map;

/**
 * A field of a multidoc task: either a single value or a group of entries.
 */
public interface MultidocTaskField {

    static MultidocTaskSingleField of(String value) {
        return new MultidocTaskSingleField(value);
    }

    static MultidocTaskField of(List<Map<String, MultidocTaskSingleField>> entries) {
        // A list that already is a group field is returned as it is, not copied, so later changes
        // to it still show through.
        if (entries instanceof MultidocTaskGroupField) {
            return (MultidocTaskGroupField) entries;
        }
        MultidocTaskGroupField group = new MultidocTaskGroupField();
        group.addAll(entries);
        return group;
    }
}
