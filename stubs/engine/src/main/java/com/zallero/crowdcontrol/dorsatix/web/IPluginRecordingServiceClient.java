package com.zallero.crowdcontrol.dorsatix.web;

import com.zallero.crowdcontrol.dorsatix.BotPluginsExecutionLogDTO;

/**
 * Stand-in: Control Tower's web service that records the plugin executions of bot runs. The bot runtime's
 * interface, kept here because the platform's client factory makes its clients.
 */
public interface IPluginRecordingServiceClient {

    void sendPluginExecutionData(BotPluginsExecutionLogDTO pluginsExecutionLog);
}
