package com.dorsadex.odf2.core.cdi;

/**
 * A Feather module: an object whose {@code @Provides} methods supply injectable types. A module
 * added by class or named in {@link Requires} needs a public no-argument constructor.
 */
public interface OdfModule {
}
