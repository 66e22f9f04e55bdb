package com.dorsadex.rpa.driver;

import java.util.Map;

/**
 * Stand-in: the RPA SDK's session with a robot driver ("desktop", "chrome", ...) and its capabilities.
 */
public class Driver {
    private final String name;
    private final Map<String, Object> capabilities;

    public Driver(String name, Map<String, Object> capabilities) {
        this.name = name;
        this.capabilities = capabilities;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getCapabilities() {
        return capabilities;
    }
}
