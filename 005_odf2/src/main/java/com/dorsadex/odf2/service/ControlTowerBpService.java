package com.dorsadex.odf2.service;

/**
 * Control Tower's business processes, as the bot reaches them.
 */
public interface ControlTowerBpService {
}
