/*
 * Holds the result of one run. The two-argument constructor sets the export and the automation
 * info, while the release date can only be set afterwards through its setter, the only mutable
 * field.
 */
package com.zallero.crowdcontrol.dorsatix.executor;

import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.AutomationInfoDto;
import com.zallero.crowdcontrol.dorsatix.plugin.export.ExportPluginResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a bot run hands back: its export, or the time (epoch milliseconds) from which the task item
 * may run again.
 */
@Getter
@NoArgsConstructor
public class DorsaTixTaskOutput {
    private ExportPluginResult exportResult;
    private AutomationInfoDto automationInfo;
    /**
     * Boxed, so it stays null until set. The no-argument constructor leaves all three fields null.
     */
    @Setter
    private Long releaseDate;

    public DorsaTixTaskOutput(ExportPluginResult exportResult, AutomationInfoDto automationInfo) {
        this.exportResult = exportResult;
        this.automationInfo = automationInfo;
    }
}
