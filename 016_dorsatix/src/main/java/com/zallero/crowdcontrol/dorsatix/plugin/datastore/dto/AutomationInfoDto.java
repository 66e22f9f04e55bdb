package com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto;

/**
 * The automation a run belongs to, handed back with its export.
 */
public class AutomationInfoDto {
}
