/*
 * Checks how RetryStrategy counts attempts, treats null results and wraps the final failure in the
 * exception built by the given factory.
 */
package com.dorsadex.odf.mail.util;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RetryStrategyTest {

    @Test
    void retriesUpToTheAttemptsAndWrapsTheLastFailure() {
        AtomicInteger calls = new AtomicInteger();
        // Calls 1 and 2 throw and call 3 returns ok, within the 3 allowed attempts.
        assertEquals("ok", new RetryStrategy(3).applyTo(
                () -> calls.incrementAndGet() < 3 ? thrown() : "ok", IllegalStateException::new));

        calls.set(0);
        // Call 1 throws and call 2 returns null; applyToNonNull counts null as a failure, and its
        // message becomes the cause of the wrapped exception.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new RetryStrategy(2)
                .applyToNonNull(() -> calls.incrementAndGet() == 1 ? thrown() : null, "returned null", IllegalStateException::new));
        assertEquals(2, calls.get());
        assertEquals("returned null", e.getCause().getMessage());

        calls.set(0);
        assertThrows(IllegalStateException.class, () -> new RetryStrategy(1)
                .applyTo(() -> { calls.incrementAndGet(); throw new RuntimeException(); }, IllegalStateException::new));
        // One attempt means no retry.
        assertEquals(1, calls.get());
    }

    private static String thrown() {
        throw new IllegalArgumentException("attempt fails");
    }
}
