/*
 * A single-method interface, so a listener can be supplied as a lambda.
 */
package com.zallero.crowdcontrol.dorsatix.executor;

import org.dorsatix.runtime.ScraperContext;

/**
 * Called when a bot run's scraper has finished, also after a failure. Scripts register listeners in
 * a list under "__sys_execution_finish_listeners__".
 */
public interface BotExecutionFinishListener {

    void onExecutionFinish(ScraperContext context);
}
