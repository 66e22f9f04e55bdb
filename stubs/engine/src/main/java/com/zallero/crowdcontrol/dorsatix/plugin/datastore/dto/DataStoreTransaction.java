package com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto;

import java.sql.Connection;

import lombok.Value;

/**
 * Stand-in: a datastore transaction of a bot run: its connection and id. The bot runtime's plain DTO,
 * kept here because the engine's datastore plugin holds the run's open transaction in it.
 */
@Value
public class DataStoreTransaction {
    Connection connection;
    String id;
}
