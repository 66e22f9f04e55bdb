package com.dorsadex.bot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: the platform's registry of the services a bot task's scripts may use in one run, by the
 * service's type.
 */
public class BotTaskServiceRegistry {
    private final Map<String, Object> services = new LinkedHashMap<>();

    public <T> void register(Class<T> type, T service) {
        services.put(type.getName(), service);
    }

    /**
     * The class names of the registered services' types, which the script engines import.
     */
    public Set<String> getRegisteredServicesNames() {
        return services.keySet();
    }
}
