package com.zallero.crowdcontrol.dorsatix.plugin.security.provider;

/**
 * A source of secure entries for the bot's secrets vault.
 */
public interface ISecureEntryProvider {
}
