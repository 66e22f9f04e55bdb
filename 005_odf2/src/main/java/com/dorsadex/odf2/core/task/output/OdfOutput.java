/*
 * A static factory that cannot be instantiated; result() starts a row to fill with SingleResult's
 * chained with-methods.
 */
package com.dorsadex.odf2.core.task.output;

/**
 * Starting points of a task's output.
 */
public final class OdfOutput {

    private OdfOutput() {
    }

    /**
     * A row with no columns yet.
     */
    public static SingleResult result() {
        return new SingleResult();
    }
}
