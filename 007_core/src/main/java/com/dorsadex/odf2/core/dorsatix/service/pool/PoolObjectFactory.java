/*
 * Hands out a runner that guards the objects of one named pool.
 */
package com.dorsadex.odf2.core.dorsatix.service.pool;

/**
 * Objects that the bots of a pool share, one bot at a time.
 */
public interface PoolObjectFactory {

    PoolObjectRunner runner(String poolKey);
}
