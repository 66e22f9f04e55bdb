/*
 * Runtime retention keeps the listed module classes readable through reflection; it can be placed
 * only on types.
 */
package com.dorsadex.odf2.core.cdi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The modules that must be in the graph together with the annotated one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Requires {
    Class<? extends OdfModule>[] value();
}
