/*
 * Passes the platform's cache holder to the older generation's cache service, which does all the
 * work; this class adds nothing of its own.
 */
package com.dorsadex.odf2.service;

import com.zallero.crowdcontrol.dorsatix.plugin.cache.CacheHolder;

/**
 * Values that bots share through the platform's cache, kept as JSON; the same cache as the older
 * generation's.
 */
public class CacheService extends com.dorsadex.odf2.core.dorsatix.service.CacheService {

    public CacheService(CacheHolder cacheHolder) {
        super(cacheHolder);
    }
}
