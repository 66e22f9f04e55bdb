package org.dorsatix.runtime;

import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.runtime.web.HttpClientManager;
import org.dorsatix.runtime.web.HttpInfo;
import org.dorsatix.utils.SystemUtilities;
import org.slf4j.LoggerFactory;

/**
 * Stand-in: the DorsaTix scraper engine's runtime. One scraper keeps one context for its whole run,
 * filled on creation with the engine's own variables {@code sys}, {@code log} and {@code http}.
 */
public class Scraper {
    private final ScraperConfiguration configuration;
    private final String workingDir;
    private final ScraperContext context = new ScraperContext();
    private final HttpClientManager httpClientManager = new HttpClientManager();

    public Scraper(ScraperConfiguration configuration, String workingDir) {
        this.configuration = configuration;
        this.workingDir = workingDir;
        context.setVar("sys", new SystemUtilities(this));
        context.setVar("log", LoggerFactory.getLogger(Scraper.class));
        context.setVar("http", new HttpInfo(httpClientManager.getHttpClient()));
    }

    public ScraperConfiguration getConfiguration() {
        return configuration;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public ScraperContext getContext() {
        return context;
    }

    public HttpClientManager getHttpClientManager() {
        return httpClientManager;
    }

    /**
     * The value is kept as it is, so {@code getVar(name).getWrappedObject()} returns the same object.
     */
    public void addVariableToContext(String name, Object value) {
        context.setVar(name, value);
    }
}
