/*
 * Starts with an empty mutable map, and BotTaskLauncher passes it on unchanged.
 */
package com.zallero.crowdcontrol.dorsatix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The approved answers of earlier steps to a task item, by column name.
 */
@Data
public class PreviousData {
    private Map<String, List<String>> approvedAnswers = new HashMap<>();
}
