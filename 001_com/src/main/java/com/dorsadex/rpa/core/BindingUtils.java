/*
 * Reads the business-process run id out of the task item that a bot script's Groovy binding holds
 * under the name item.
 */
package com.dorsadex.rpa.core;

import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.RunDto;

import groovy.lang.Binding;

import java.util.Optional;

/**
 * Reads what the bot runtime put into a script's binding.
 */
public final class BindingUtils {

    private BindingUtils() {
    }

    /**
     * The business-process run of the script's task item, that is the root run of its step; null
     * when the binding holds no task item with a run.
     */
    public static String getBpRunId(Binding binding) {
        // hasVariable is checked first because Binding.getVariable throws on an unknown name; a
        // value that is no task item, or one without a run, yields null as well.
        return Optional.ofNullable(binding.hasVariable("item") ? binding.getVariable("item") : null)
                .filter(DorsaTixTaskItem.class::isInstance)
                .map(item -> ((DorsaTixTaskItem) item).getRun())
                .map(RunDto::getRootRunUuid)
                .orElse(null);
    }
}
