/*
 * Checks Await's timing and result rules against real sleeps.
 */
package com.dorsadex.spoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class AwaitTest {

    @Test
    void checksAtOnceAndWhenTheTimeIsUpThenGivesUp() {
        AtomicInteger checks = new AtomicInteger();
        // The counter ends at 1, because a zero timeout checks once and gives up.
        assertFalse(Await.atMost(Duration.ZERO).toBecomeTrue(() -> checks.incrementAndGet() < 0));
        assertEquals(1, checks.get());

        long start = System.nanoTime();
        assertFalse(Await.atMost(Duration.ofMillis(300)).toBecomeTrue(() -> false));
        long elapsedMillis = Duration.ofNanos(System.nanoTime() - start).toMillis();
        // Three sleeps of 100 ms plus the last check put the wait at 300 ms or a little more.
        assertTrue(elapsedMillis >= 300 && elapsedMillis < 1000, "waited " + elapsedMillis + " ms");
    }

    @Test
    void returnsTheFirstWantedValueAndLetsFailuresThrough() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier yields 1, 2 and then 3, so the third check succeeds after about 200 ms.
        assertEquals(Optional.of(3), Await.atMost(Duration.ofSeconds(5))
                .forSupplier(calls::incrementAndGet)
                .toReturn(value -> value == 3));
        // A supplier that only returns null never passes, so the result is empty after 200 ms.
        assertEquals(Optional.empty(), Await.atMost(Duration.ofMillis(200))
                .forSupplier(() -> null)
                .toReturn(Objects::nonNull));
        // The exception from the first check reaches the caller instead of being retried.
        assertThrows(IllegalStateException.class, () -> Await.atMost(Duration.ofSeconds(5)).toBecomeTrue(() -> {
            throw new IllegalStateException("failed");
        }));
    }
}
