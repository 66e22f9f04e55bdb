/*
 * Wraps the base plugin's body between starting and, usually, ending a static RPA session.
 * Capabilities collected through addCapability are passed to every session this instance starts.
 */
package com.zallero.crowdcontrol.dorsatix.plugin.selenium;

import com.dorsadex.rpa.helpers.RPA;

import java.util.HashMap;
import java.util.Map;

import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.plugins.AbstractPlugin;
import org.dorsatix.runtime.variables.Variable;

/**
 * The {@code <robot>} plugin: its body runs inside an RPA session with the driver named by the
 * "driver" attribute and the added capabilities.
 */
public abstract class RobotPlugin extends AbstractPlugin {

    /**
     * Kept for the lifetime of the instance and never cleared here. A capability added once is
     * passed to every later session.
     */
    private final Map<String, Object> capabilities = new HashMap<>();

    public void addCapability(String name, Object value) {
        capabilities.put(name, value);
    }

    /**
     * The session ends with the body unless "close-on-completion" is "false".
     */
    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        // Called before the try block, so if startSession throws, endSession is not called.
        RPA.startSession(getDef().getAttribute("driver"), capabilities);
        try {
            return super.executePlugin(scraper, context);
        } finally {
            // Also runs when the body throws. Only the exact string "false" keeps the session
            // open, because equals is case-sensitive; a missing attribute or "False" ends it.
            if (!"false".equals(getDef().getAttribute("close-on-completion"))) {
                RPA.endSession();
            }
        }
    }
}
