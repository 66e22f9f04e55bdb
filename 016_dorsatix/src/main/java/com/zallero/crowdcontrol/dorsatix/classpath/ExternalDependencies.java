/*
 * Lombok's @Value makes the class final and immutable, with a constructor taking the classpath
 * set, a getter, equals and hashCode.
 */
package com.zallero.crowdcontrol.dorsatix.classpath;

import java.io.Serializable;
import java.util.Set;

import lombok.Value;

/**
 * Dependencies of a bot config given as classpath entries.
 */
@Value
public class ExternalDependencies implements Serializable {
    private static final long serialVersionUID = 1L;

    Set<String> additionalClasspath;
}
