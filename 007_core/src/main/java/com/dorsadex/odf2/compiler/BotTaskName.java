/*
 * Names a bot task's config after the class's simple name only: a nested class gives just its own
 * name, and the package plays no part.
 */
package com.dorsadex.odf2.compiler;

import javax.lang.model.element.TypeElement;

/**
 * The name of a bot task's config: the simple name of the task class, so a module names each bot
 * task once.
 */
public class BotTaskName {

    private final TypeElement taskClass;

    public BotTaskName(TypeElement taskClass) {
        this.taskClass = taskClass;
    }

    @Override
    public String toString() {
        return taskClass.getSimpleName().toString();
    }
}
