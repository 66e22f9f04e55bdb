package com.dorsadex.odf2.core.dorsatix.rpa;

import java.util.Optional;

/**
 * An exception thrown by {@link RpaRunner} if the RPA task fails.
 *
 * Supports attaching an optional screenshot with information about the current
 * state of the opened RPA session.
 */
public class RpaTaskExecutionException extends RuntimeException
{
    /**
     * Null when no screenshot was attached.
     */
    private final Screenshot screenshot;

    public RpaTaskExecutionException( String message )
    {
        super( message );
        screenshot = null;
    }

    public RpaTaskExecutionException( Throwable cause )
    {
        super( cause );
        screenshot = null;
    }

    public RpaTaskExecutionException( String message, Throwable cause )
    {
        super( message, cause );
        screenshot = null;
    }

    public RpaTaskExecutionException( String message, Screenshot screenshot )
    {
        super( message );
        this.screenshot = screenshot;
    }

    public RpaTaskExecutionException( Throwable cause, Screenshot screenshot )
    {
        super( cause );
        this.screenshot = screenshot;
    }

    public RpaTaskExecutionException( String message, Throwable cause, Screenshot screenshot )
    {
        super( message, cause );
        this.screenshot = screenshot;
    }

    public Optional<Screenshot> getScreenshot()
    {
        // Empty when no screenshot was attached or its data has zero bytes, which happens when
        // ImageIO had no writer for the format.
        return Optional.ofNullable( this.screenshot ).filter( s -> s.getData().length > 0 );
    }
}
