package com.dorsadex.spa.jnative.worker.core.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Stand-in: the worker core's task processor marker. The annotated {@link ITaskProcessor} is a
 * Spring bean that the worker hands every task with this id.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface TaskProcessor {

    String id();
}
