package com.dorsadex.odf2.core.dorsatix.service.multidoc.dto;

import java.util.ArrayList;
import java.util.Map;

/**
 * Entries of a group field, each mapping a column name to its value.
 */
public class MultidocTaskGroupField extends ArrayList<Map<String, MultidocTaskSingleField>>
        implements MultidocTaskField {
}
