package com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto;

import java.util.Map;

import lombok.Value;

/**
 * Stand-in: one row of a datastore: its text values by column. The bot runtime's plain DTO, kept here
 * because the engine's datastore plugin reads it.
 */
@Value
public class DataStoreRow {
    Map<String, String> values;
}
