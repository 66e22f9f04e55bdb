/*
 * Lists the RPA drivers a runner can use. Each is paired with the string that getName returns,
 * which the builder stores as the robot's "driver" attribute.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

public enum RpaDriver
{
    UNIVERSAL("universal"),
    DESKTOP("desktop"),
    CHROME("chrome"),
    IE("internet explorer"),
    EDGE("MicrosoftEdge"),
    FIREFOX("firefox"),
    EDGE_IN_IE_MODE("EdgeInIeMode");

    private final String name;

    RpaDriver( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
