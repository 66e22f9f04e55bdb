package org.dorsatix.definition;

/**
 * Stand-in: the DorsaTix engine's parsed configuration of a scraper run.
 */
public class ScraperConfiguration {
}
