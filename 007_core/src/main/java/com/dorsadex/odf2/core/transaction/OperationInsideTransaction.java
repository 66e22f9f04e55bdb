/*
 * An action run without arguments that may throw any Exception.
 */
package com.dorsadex.odf2.core.transaction;

@FunctionalInterface
public interface OperationInsideTransaction {
    void doInsideTransaction() throws Exception;
}
