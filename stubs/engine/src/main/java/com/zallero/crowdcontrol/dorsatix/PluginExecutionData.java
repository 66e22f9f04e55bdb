package com.zallero.crowdcontrol.dorsatix;

/**
 * Stand-in: what a plugin records of its executions in one bot run. The bot runtime's plain DTO, kept here
 * because the platform's client factory takes it.
 */
public class PluginExecutionData {
}
