/*
 * Runs StatusBarService under Robolectric and checks how broadcast actions attach, expand,
 * collapse and remove the StatusView and the extra status-bar frame, using the window manager's
 * list of added views. The static helpers idle, send, views and find are shared with the other
 * status-bar tests. send broadcasts a prefixed action and drains the main looper, so every
 * assertion after it sees the handled state. Timing tests advance the looper clock in set steps,
 * so each delay they check is measured from the send.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class StatusBarServiceTest {

    /**
     * Prefix of every action the service and detector use; tests pass only the suffix.
     */
    static final String P = "com.ixsavan.android.kitkat.launcher3.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the destroy test can end the service that setUp created.
     */
    private ServiceController<StatusBarService> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(StatusBarService.class).create();
        // The window lays the detector out at its full height: it sends show.
        idle(100);
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task due in that time;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(P + action));
        // Delivers the broadcast and any work it posts with no delay.
        idle(0);
    }

    static List<View> views() {
        ShadowWindowManagerImpl wm = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // Every view the service has added to a window, as the shadow window manager records them.
        return wm.getViews();
    }

    static <T extends View> T find(Class<T> type) {
        for (View v : views()) {
            // Returns the first window view of the given type, or null when none is attached.
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }

    private static boolean expanded(StatusView sv) {
        // Tests treat a visible time view as the expanded state and any other visibility as
        // collapsed.
        return sv.time.getVisibility() == View.VISIBLE;
    }

    /** Lays the detector out as the window would at this height. */
    private static void layOutDetector(int height) {
        StatusBarDetect detector = find(StatusBarDetect.class);
        detector.measure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Lays the detector out at a 1-pixel width and the given height, then idles so whatever it
        // broadcast is handled.
        detector.layout(0, 0, 1, height);
        idle(0);
    }

    @Test
    public void createdDetectorTakesWindowHeightAndShowsStatusView() {
        StatusBarDetect detector = find(StatusBarDetect.class);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, detector.getHeight());
        StatusView sv = find(StatusView.class);
        assertTrue(sv != null && sv.isAttachedToWindow() && !expanded(sv));
        // Two views: the detector strip and the status view.
        assertEquals(2, views().size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void hideRemovesStatusViewAndShowAttachesItCollapsed() {
        send("hide");
        assertNull(find(StatusView.class));
        send("show");
        StatusView sv = find(StatusView.class);
        assertTrue(sv != null && !expanded(sv));
    }

    @Test
    public void showSExpandsForTheStoredDelayThenRemovesWhenNotFull() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("fullscreen_delay_seconds", 2).commit();
        send("showS");
        StatusView sv = find(StatusView.class);
        assertTrue(expanded(sv));
        // The system bar shrinks the strip; the lock keeps sv.
        layOutDetector(app.getResources().getDisplayMetrics().heightPixels - 24);
        // Window frames move the clock on a little: a margin on both sides of 2 s.
        idle(1900);
        assertTrue(expanded(sv));
        idle(200);
        // Past 2 s the view collapses, and because the strip is no longer at full height it is
        // also removed.
        assertTrue(!expanded(sv));
        assertNull(find(StatusView.class));
    }

    @Test
    public void showSWhileDetachedLeavesNoLockSoTheNextShowAndHideWork() {
        send("hide");
        // showS while the status view is detached must leave no lock behind. A later show attaches
        // the view collapsed, and a shrink then removes it.
        send("showS");
        send("show");
        StatusView sv = find(StatusView.class);
        assertTrue(sv != null && !expanded(sv));
        layOutDetector(app.getResources().getDisplayMetrics().heightPixels - 24);
        assertNull(find(StatusView.class));
    }

    @Test
    public void showForGestureKeepsThreeTimesTheDelayAndStaysCollapsedWhenFull() {
        StatusView sv = find(StatusView.class);
        send("showForGesture");
        // With no stored delay, the view stays expanded 9000 ms, three times 3000 ms. It is still
        // expanded at 8999 ms and collapses at 9000 ms, but stays attached because the strip is at
        // full height.
        idle(8999);
        assertTrue(expanded(sv));
        idle(1);
        assertTrue(!expanded(sv));
        assertEquals(sv, find(StatusView.class));
    }

    @Test
    public void layoutShowsStatusBarForFiveSeconds() {
        send("layout");
        idle(999);
        // The status-bar frame appears 1000 ms after layout and is gone 5000 ms later.
        assertNull(find(FrameLayout.class));
        idle(1);
        assertTrue(find(FrameLayout.class) != null);
        idle(5000);
        assertNull(find(FrameLayout.class));
    }

    @Test
    public void destroyRemovesViewsAndUnregisters() {
        send("layout");
        idle(1000);
        // Three views: the detector, the status view and the frame.
        assertEquals(3, views().size());
        controller.destroy();
        assertTrue(views().isEmpty());
        send("show");
        // A show after destroy adds nothing, so the service no longer receives actions.
        assertTrue(views().isEmpty());
        // Only the manifest's receivers are left.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // StatusBarWidget is allowed. Any other receiver whose class name starts with P counts
            // as one the service still holds.
            assertTrue(w.broadcastReceiver instanceof StatusBarWidget
                    || !w.broadcastReceiver.getClass().getName().startsWith(P));
        }
    }
}
