package com.zallero.crowdcontrol.dorsatix.util;

import com.dorsadex.utils.security.Credentials;
import com.zallero.crowdcontrol.dorsatix.DorsaTixConstants;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import java.util.Objects;

import org.dorsatix.runtime.ScraperContext;

/**
 * Reads the settings that the executor puts into a scraper's context.
 */
public final class DorsaTixUtil {

    private DorsaTixUtil() {
    }

    /**
     * The internal Control Tower address and the bot's access keys.
     */
    public static WebServiceConnectionProperties createBaseConnectionProperties(ScraperContext context) {
        return new WebServiceConnectionProperties(
                getPropertyValue(context, DorsaTixConstants.INTERNAL_APPLICATION_HOST),
                getPropertyValue(context, DorsaTixConstants.INTERNAL_APPLICATION_CONTEXT_PATH),
                getPropertyValue(context, DorsaTixConstants.DORSADEX_ACCESS_KEY),
                getPropertyValue(context, DorsaTixConstants.DORSADEX_SECRET_KEY));
    }

    /**
     * The stored object itself, or null when the context has no such variable.
     */
    public static Object getTypedPropertyValue(ScraperContext context, String name) {
        return context.get(name);
    }

    public static String getPropertyValue(ScraperContext context, String name) {
        return Objects.toString(getTypedPropertyValue(context, name), null);
    }

    public static Credentials getUserCredentials(ScraperContext context) {
        return (Credentials) getTypedPropertyValue(context, DorsaTixConstants.USER_INTERNAL_CREDENTIALS);
    }
}
