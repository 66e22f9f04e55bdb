package com.dorsadex.odf2.service;

/**
 * Control Tower's tasks, as the bot reaches them.
 */
public interface ControlTowerTaskService {
}
