/*
 * Lombok @Value makes the class final, with private final fields, an all-arguments constructor and
 * getters. Both lists are indexed by row, so index i of each belongs to the same row.
 */
package com.zallero.crowdcontrol.dorsatix.plugin.export;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Value;

/**
 * The rows a bot run exports, which a script stores under "exportResult": per row its columns in
 * order and the input variables the next step no longer gets.
 */
@Value
public class ExportPluginResult {
    List<Map<String, String>> rows;
    List<Set<String>> variablesToRemove;
}
