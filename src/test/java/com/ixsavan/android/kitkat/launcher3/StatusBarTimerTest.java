/*
 * Checks StatusBarTimer counting down on the main looper clock: its h:mm:ss text, the time-up
 * listener, the tone and the toast, and that pause keeps the remaining time. Each test gets a
 * fresh timer and counter and advances the clock in whole seconds, so every tick lands between
 * checks.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTimerTest {

    private final StatusBarTimer timer = new StatusBarTimer(RuntimeEnvironment.getApplication());
    /**
     * Number of time-up listener calls; each test's lambda increments it.
     */
    private int timeUps;

    @Test
    public void countsDownCallsListenerOnceAtZeroAndStops() {
        timer.setOnTimeUpListener(() -> timeUps++);
        timer.setDuration(0, 0, 3);
        timer.start();
        StatusBarServiceTest.idle(1000);
        assertEquals("0:00:02", timer.getText().toString());
        StatusBarServiceTest.idle(2000);
        // At 3 s the text reads 0:00:00, but time-up has not fired yet; it fires one second later,
        // at 4 s, with one tone and a "Time Up" toast.
        assertEquals("0:00:00", timer.getText().toString());
        assertEquals(0, timeUps);
        StatusBarServiceTest.idle(1000);
        assertEquals(1, timeUps);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals("Time Up", ShadowToast.getTextOfLatestToast());
        // Five more seconds bring no further call, so the countdown has stopped.
        StatusBarServiceTest.idle(5000);
        assertEquals(1, timeUps);
    }

    @Test
    public void twelveHoursOrMoreCountDownPastNoonWithoutTimeUp() {
        timer.setOnTimeUpListener(() -> timeUps++);
        // 12 h 0 min 1 s; two seconds later the text reads 11:59:59 and time-up has not fired.
        timer.setDuration(12, 0, 1);
        timer.start();
        StatusBarServiceTest.idle(2000);
        assertEquals("11:59:59", timer.getText().toString());
        assertEquals(0, timeUps);
    }

    @Test
    public void pauseKeepsTheRemainingTime() {
        timer.setOnTimeUpListener(() -> timeUps++);
        timer.setDuration(0, 0, 3);
        timer.start();
        StatusBarServiceTest.idle(1000);
        timer.pause();
        // The clock moves 5 s while paused, yet the text stays at 0:00:02. After restart, the
        // remaining 2 s run out.
        StatusBarServiceTest.idle(5000);
        assertEquals("0:00:02", timer.getText().toString());
        assertEquals(0, timeUps);
        timer.start();
        StatusBarServiceTest.idle(2000);
        assertEquals("0:00:00", timer.getText().toString());
    }
}
