/*
 * Hands out runner builders that all share one Scraper, with UNIVERSAL as the default driver. The
 * runner methods are shortcuts that build at once with no further options.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import org.dorsatix.runtime.Scraper;

public class RpaFactory
{
    private final Scraper scraper;

    public RpaFactory( Scraper scraper )
    {
        this.scraper = scraper;
    }

    public RpaRunnerBuilder builder()
    {
        return builder( RpaDriver.UNIVERSAL );
    }

    public RpaRunnerBuilder builder( RpaDriver driver )
    {
        return new RpaRunnerBuilder( scraper, driver );
    }

    public RpaRunner runner()
    {
        return builder().build();
    }

    public RpaRunner runner( RpaDriver driver )
    {
        return builder( driver ).build();
    }
}
