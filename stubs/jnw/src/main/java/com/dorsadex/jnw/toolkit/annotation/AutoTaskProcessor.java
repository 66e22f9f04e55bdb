package com.dorsadex.jnw.toolkit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in: the toolkit's marker of a task method served by the task processor class of the given
 * name, which reads the method's arguments from the task input and writes its result as rows.
 */
@Target(ElementType.METHOD)
public @interface AutoTaskProcessor {

    String className();
}
