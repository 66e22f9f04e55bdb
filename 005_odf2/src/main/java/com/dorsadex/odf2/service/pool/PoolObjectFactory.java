package com.dorsadex.odf2.service.pool;

/**
 * Objects that the bots of a pool share.
 */
public interface PoolObjectFactory {
}
