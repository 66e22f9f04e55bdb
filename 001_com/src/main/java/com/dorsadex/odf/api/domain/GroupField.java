package com.dorsadex.odf.api.domain;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of named single values, such as the lines of a table.
 */
public class GroupField extends ArrayList<Map<String, SingleField>> implements Field {
}
