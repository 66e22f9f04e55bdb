package com.dorsadex.odf2.core.dorsatix.rpa;

import java.util.HashMap;
import java.util.Map;

import org.dorsatix.runtime.Scraper;

/**
 * Collects tag attributes and capabilities. build() turns them into a <robotics-flow>/<robot> node
 * pair run through the scraper.
 */
public class RpaRunnerBuilder
{
    /**
     * In each map a repeated key overwrites the earlier value.
     */
    final Map<String, String> roboticsFlowAttrs = new HashMap<>();
    final Map<String, String> robotAttrs        = new HashMap<>();
    final Map<String, Object> customCapabilities = new HashMap<>();
    RpaScreenshotService rpaScreenshotService;
    private final Scraper scraper;

    public RpaRunnerBuilder( Scraper scraper, RpaDriver driver )
    {
        this.scraper = scraper;
        // The driver is stored first, so a later robotAttribute("driver", ...) replaces it. A null
        // driver throws NullPointerException here.
        robotAttrs.put( "driver", driver.getName() );
    }

    /* Common attributes */

    /**
     * Assigns a name to the browser session.
     *
     * @param name The session name.
     * @return A reference to this object.
     */
    public RpaRunnerBuilder name( String name )
    {
        return robotAttribute( "name", name );
    }

    public RpaRunnerBuilder closeOnCompletion( boolean value )
    {
        // Booleans are stored as the strings "true" or "false".
        return robotAttribute( "close-on-completion", String.valueOf( value ) );
    }

    public RpaRunnerBuilder startInPrivate( boolean value )
    {
        return robotAttribute( "start-in-private", String.valueOf( value ) );
    }
    public RpaRunnerBuilder blockImages( boolean value )
    {
        return robotAttribute( "block-images", String.valueOf( value ) );
    }

    public RpaRunnerBuilder maximizeOnStartup( boolean value )
    {
        return robotAttribute( "maximize-on-startup", String.valueOf( value ) );
    }

    /* Allow setting other attributes */

    /**
     * Sets an attribute for the &lt;robotics-flow&gt; tag.
     *
     * @param key   The name of the attribute.
     * @param value The value of the attribute.
     * @return A reference to this object.
     */
    public RpaRunnerBuilder roboticsFlowAttribute( String key, String value )
    {
        roboticsFlowAttrs.put( key, value );
        return this;
    }

    /**
     * Sets an attribute for the &lt;robot&gt; tag.
     *
     * @param key   The name of the attribute.
     * @param value The value of the attribute.
     * @return A reference to this object.
     */
    public RpaRunnerBuilder robotAttribute( String key, String value )
    {
        robotAttrs.put( key, value );
        return this;
    }

    /**
     * Sets an arbitrary RPA capability.
     *
     * @param key   The name of the capability.
     * @param value The value of the capability.
     * @return A reference to this object.
     */
    public RpaRunnerBuilder capability( String key, Object value )
    {
        customCapabilities.put( key, value );
        return this;
    }

    /**
     * Takes a screenshot if the RPA task fails and attaches it to the thrown exception.
     *
     * @param rpaScreenshotService The screenshot service used to take screenshots. Can be disabled by passing null
     * @return A reference to this object.
     */
    public RpaRunnerBuilder takeScreenshotOnError( RpaScreenshotService rpaScreenshotService )
    {
        this.rpaScreenshotService = rpaScreenshotService;
        return this;
    }

    /* Build */

    /**
     * Constructs a new RpaRunner using current parameter values.
     */
    public RpaRunner build()
    {
        // Entries are copied into the nodes one by one now, so changing this builder afterwards
        // does not alter a runner already built.
        RoboticsFlowNode roboticsNode = new RoboticsFlowNode( roboticsFlowAttrs );
        RobotNode robotNode = new RobotNode( roboticsNode, robotAttrs );
        RuntimeRobotPlugin robotPlugin = new RuntimeRobotPlugin( robotNode, customCapabilities );
        // The robot plugin is nested in the flow plugin, mirroring <robot> inside <robotics-flow>.
        RuntimeRoboticsFlowPlugin roboticsPlugin = new RuntimeRoboticsFlowPlugin( roboticsNode, robotPlugin );

        // With no screenshot service the runner uses the identity wrapper, so task exceptions
        // propagate unwrapped and with no screenshot.
        if ( rpaScreenshotService != null )
            return new RuntimeRpaRunner( scraper, roboticsPlugin,
                                         new ScreenCapturingTaskWrapper( rpaScreenshotService ) );

        return new RuntimeRpaRunner( scraper, roboticsPlugin );
    }
}
