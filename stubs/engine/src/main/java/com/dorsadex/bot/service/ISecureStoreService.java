package com.dorsadex.bot.service;

/**
 * Stand-in: the platform's client of the Control Tower secure store.
 */
public interface ISecureStoreService {
}
