/*
 * Compile-time marker read by BotTaskProcessor; with no @Retention it keeps the default CLASS
 * retention, so reflection cannot see it at run time.
 */
package com.dorsadex.odf2.compiler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an {@link com.dorsadex.odf2.core.task.OdfTask} that runs as a bot task of its own. At compile
 * time {@link BotTaskProcessor} writes its DorsaTix config to {@code configs/main/<BotTaskName>}.
 */
@Target(ElementType.TYPE)
public @interface BotTask {

    /**
     * Whether the task drives a robot, so its config must run on the robotics fleet.
     */
    boolean requireRpa() default false;

    String roboticsFleet() default "default";
}
