/*
 * Lombok-generated bean. BotTaskLauncher sets only the id and leaves the JSON null.
 */
package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * The configuration instance a task item runs with: its id and its settings as JSON.
 */
@Data
public class ConfigurationDto {
    private Long configurationId;
    private String configurationJsonData;
}
