/*
 * Drives a StatusBarDetect strip through measure and layout at chosen heights and checks which
 * broadcasts each pass sends. layOut clears the recorded broadcasts first, so each result holds
 * only what that one pass sent. The detector keeps state from one pass to the next, so the order
 * of heights in each test matters.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusBarDetectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Inflated the way StatusBarService does it.
    private final StatusBarDetect detector =
            (StatusBarDetect) LayoutInflater.from(app).inflate(R.layout.detectstrip, null);
    /**
     * Full display height in pixels; the tests pass smaller heights to shrink the strip.
     */
    private final int screen = app.getResources().getDisplayMetrics().heightPixels;

    private List<String> layOut(int height) {
        shadowOf(app).clearBroadcastIntents();
        // forceLayout marks the view dirty, so measure and layout run again even when the height
        // repeats, as in the second call with screen.
        detector.forceLayout();
        detector.measure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        detector.layout(0, 0, 1, height);
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Strips the shared prefix P from each action, so P + "show" is recorded as "show".
            sent.add(i.getAction().substring(StatusBarServiceTest.P.length()));
        }
        return sent;
    }

    @Test
    public void screenHeightSendsShowOnceThenShorterSendsHideThenLayout() {
        assertEquals(Arrays.asList("show"), layOut(screen));
        // A second pass at the same full height must send nothing.
        assertEquals(Arrays.asList(), layOut(screen));
        // 24 pixels short sends hide; 48 pixels short sends layout instead.
        assertEquals(Arrays.asList("hide"), layOut(screen - 24));
        assertEquals(Arrays.asList("layout"), layOut(screen - 48));
    }

    @Test
    public void lockedKeepsStatusOnShrinkButStillLeavesFull() {
        layOut(screen);
        // After lockLayout, a shrink sends nothing, yet a return to full height still sends show.
        detector.lockLayout();
        assertEquals(Arrays.asList(), layOut(screen - 24));
        assertEquals(Arrays.asList("show"), layOut(screen));
    }
}
