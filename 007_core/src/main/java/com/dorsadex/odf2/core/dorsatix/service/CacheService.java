/*
 * Looks up a JSON string in the platform's CacheHolder by key and, on a miss, computes the value,
 * stores its JSON and returns it. One static ObjectMapper handles both directions.
 */
package com.dorsadex.odf2.core.dorsatix.service;

import com.dorsadex.odf2.core.OdfException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallero.crowdcontrol.dorsatix.plugin.cache.CacheHolder;

import java.util.function.Supplier;

/**
 * Values that bots share through the platform's cache, kept as JSON.
 */
public class CacheService {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final CacheHolder cacheHolder;

    public CacheService(CacheHolder cacheHolder) {
        this.cacheHolder = cacheHolder;
    }

    /**
     * The cached value of the key; only when there is none is the supplier called and its value cached.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Supplier<T> supplier) {
        try {
            // The holder's lookup gives an Optional, and an empty one counts as a miss.
            String cached = cacheHolder.get(key).orElse(null);
            if (cached != null) {
                // The JSON is read back into Jackson's generic types (lists, maps, strings,
                // numbers), not into the caller's class, and cast unchecked; a cached ["a","b"]
                // comes back as the list [a, b].
                return (T) OBJECT_MAPPER.readValue(cached, Object.class);
            }
            T value = supplier.get();
            // A null value is stored as the JSON text null and later read back as null, without
            // calling the supplier again.
            cacheHolder.put(key, OBJECT_MAPPER.writeValueAsString(value));
            return value;
        } catch (JsonProcessingException e) {
            throw new OdfException(String.format("Unable to cache the value of '%s' as JSON", key), e);
        }
    }
}
