/*
 * Memoizes a supplier with Guava so it runs once, and chains derived values that are memoized in
 * turn.
 */
package com.dorsadex.spoke;

import com.google.common.base.Suppliers;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * A value computed on its first use and kept, and the values derived from it.
 */
public class Lazy<T> {

    private final Supplier<T> supplier;

    public Lazy(Supplier<T> supplier) {
        // Guava runs the supplier again on a later get if it threw. A null result is kept like any
        // other.
        this.supplier = Suppliers.memoize(supplier::get);
    }

    public T get() {
        return supplier.get();
    }

    public <R> Lazy<R> andThen(Function<? super T, R> function) {
        return new Lazy<>(() -> function.apply(get()));
    }

    public LazyInt andThenInt(ToIntFunction<? super T> function) {
        return new LazyInt(() -> function.applyAsInt(get()));
    }
}
