package com.dorsadex.rpa.driver;

import java.util.Map;

/**
 * Stand-in: the RPA SDK's session with a robot driver ("desktop", "chrome", ...) and its capabilities.
 */
public class Driver {
    private String name;
    private final Map<String, Object> capabilities;

    public Driver(String name, Map<String, Object> capabilities) {
        this.name = name;
        this.capabilities = capabilities;
    }

    public String getName() {
        return name;
    }

    /**
     * The session goes on with another robot driver, e.g. from the browser to the desktop.
     */
    public void switchDriver(String driverName) {
        this.name = driverName;
    }

    public Map<String, Object> getCapabilities() {
        return capabilities;
    }
}
