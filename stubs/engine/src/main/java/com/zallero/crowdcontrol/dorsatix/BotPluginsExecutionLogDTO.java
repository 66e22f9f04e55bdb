package com.zallero.crowdcontrol.dorsatix;

import java.util.List;

/**
 * Stand-in: the plugin execution records of one bot run, as sent to Control Tower. The bot runtime's
 * plain DTO, kept here because the platform's client factory takes it.
 */
public class BotPluginsExecutionLogDTO {

    private final List<PluginExecutionData> pluginExecutionData;

    private BotPluginsExecutionLogDTO(List<PluginExecutionData> pluginExecutionData) {
        this.pluginExecutionData = pluginExecutionData;
    }

    public List<PluginExecutionData> getPluginExecutionData() {
        return pluginExecutionData;
    }

    public static class Builder {
        private List<PluginExecutionData> pluginExecutionData;

        public Builder pluginExecutionData(List<PluginExecutionData> pluginExecutionData) {
            this.pluginExecutionData = pluginExecutionData;
            return this;
        }

        public BotPluginsExecutionLogDTO build() {
            return new BotPluginsExecutionLogDTO(pluginExecutionData);
        }
    }
}
