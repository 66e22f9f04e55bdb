/*
 * Polls a condition against a deadline taken from System.nanoTime, sleeping no longer than the
 * poll interval between checks, and reports whether the condition ever held. SupplierAwait builds
 * on toBecomeTrue by folding a supplier and a predicate into one condition and keeping the latest
 * value. Every check runs on the calling thread, so each call blocks for up to the timeout.
 */
package com.dorsadex.spoke;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Waiting with a time limit. A condition is checked at once, then every poll interval until it holds,
 * and a last time when the time is up. An exception thrown by the condition ends the waiting and
 * reaches the caller.
 */
public final class Await {

    /**
     * This caps each sleep. When less time remains, the last sleep is shortened so that the final
     * check falls on the deadline.
     */
    private static final Duration POLL_INTERVAL = Duration.ofMillis(100);

    private final Duration timeout;

    private Await(Duration timeout) {
        this.timeout = Objects.requireNonNull(timeout);
    }

    public static Await atMost(Duration timeout) {
        return new Await(timeout);
    }

    /**
     * @return <code>true</code> as soon as the condition holds, <code>false</code> if it still does
     * not hold when the time is up
     */
    public boolean toBecomeTrue(BooleanSupplier condition) {
        // nanoTime is used because changes to the wall clock cannot move it. A Duration too long
        // for toNanos throws ArithmeticException here.
        long deadline = System.nanoTime() + timeout.toNanos();
        while (!condition.getAsBoolean()) {
            long remaining = deadline - System.nanoTime();
            // With a zero timeout the condition is checked exactly once and false comes back. With
            // 300 ms it is checked at about 0, 100, 200 and 300 ms before giving up.
            if (remaining <= 0) {
                return false;
            }
            try {
                TimeUnit.NANOSECONDS.sleep(Math.min(remaining, POLL_INTERVAL.toNanos()));
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the interruption becomes an unchecked
                // exception, so callers further up still see it.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting", e);
            }
        }
        return true;
    }

    /**
     * Waits for the supplier to return a wanted value.
     */
    public <T> SupplierAwait<T> forSupplier(Supplier<T> supplier) {
        return new SupplierAwait<>(supplier);
    }

    @Override
    public String toString() {
        return "Await at most " + timeout;
    }

    public final class SupplierAwait<T> {

        private final Supplier<T> supplier;

        private SupplierAwait(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        /**
         * @return the first value that passes the predicate, or empty if none did in time
         */
        public Optional<T> toReturn(Predicate<T> predicate) {
            AtomicReference<T> value = new AtomicReference<>();
            boolean returned = toBecomeTrue(() -> {
                value.set(supplier.get());
                return predicate.test(value.get());
            });
            // The reference holds the last value fetched, which is the one that passed. A null
            // that passed also comes back empty.
            return returned ? Optional.ofNullable(value.get()) : Optional.empty();
        }
    }
}
