/*
 * Unchecked exception with a message only, so callers need no throws clause.
 */
package com.dorsadex.odf2.regression.bundle.error;

public class ProductProcessingException extends RuntimeException {

    public ProductProcessingException(String msg) {
        super(msg);
    }
}
