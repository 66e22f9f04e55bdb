/*
 * Memoizes an int supplier through Guava. The value is boxed once, unboxed on each getAsInt, and
 * computed at most once unless it throws.
 */
package com.dorsadex.spoke;

import com.google.common.base.Suppliers;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * An int computed on its first use and kept.
 */
public class LazyInt implements IntSupplier {

    private final Supplier<Integer> supplier;

    public LazyInt(IntSupplier supplier) {
        this.supplier = Suppliers.memoize(supplier::getAsInt);
    }

    @Override
    public int getAsInt() {
        return supplier.get();
    }
}
