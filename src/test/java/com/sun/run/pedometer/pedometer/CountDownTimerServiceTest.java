/*
 * Runs the shared timer in real time: one tick after 1.5 s, no ticks while paused, one more after
 * resuming, then a reset to the starting total.
 */
package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CountDownTimerServiceTest {

    @Test
    public void startPauseStartStopSwitchStatusAndCountedTime() throws InterruptedException {
        AtomicInteger changes = new AtomicInteger();
        // Expects a total of 0, which holds only if this call is the one that creates the
        // singleton in this JVM.
        CountDownTimerService timer = CountDownTimerService.getInstance(changes::incrementAndGet, 0);
        timer.startCountDown();
        assertEquals(1, timer.getTimerStatus());
        Thread.sleep(1500);
        assertEquals(1000, timer.getCountingTime());
        assertEquals(1, changes.get());
        timer.pauseCountDown();
        assertEquals(2, timer.getTimerStatus());
        Thread.sleep(1500);
        assertEquals(1000, timer.getCountingTime());
        timer.startCountDown();
        Thread.sleep(1500);
        // Resuming waits a full second for its first tick, so the 1.5 s sleep adds exactly 1000.
        assertEquals(2000, timer.getCountingTime());
        timer.stopCountDown();
        assertEquals(0, timer.getTimerStatus());
        assertEquals(0, timer.getCountingTime());
    }
}
