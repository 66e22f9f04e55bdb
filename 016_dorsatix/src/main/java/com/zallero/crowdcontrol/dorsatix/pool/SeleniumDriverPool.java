package com.zallero.crowdcontrol.dorsatix.pool;

import org.springframework.stereotype.Component;

/**
 * The browser drivers of the bot machine, which scripts get as "seleniumDriverRegistry".
 */
@Component
public class SeleniumDriverPool {
}
