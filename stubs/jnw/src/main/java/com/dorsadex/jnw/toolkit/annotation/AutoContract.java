package com.dorsadex.jnw.toolkit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in: the toolkit's marker of a task method whose input and output make a task contract.
 */
@Target(ElementType.METHOD)
public @interface AutoContract {
}
