/*
 * Like Consumer, except that accept may throw any checked exception.
 */
package com.dorsadex.odf.mail.util;

/**
 * A consumer that may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingConsumer<T> {

    void accept(T t) throws Exception;
}
