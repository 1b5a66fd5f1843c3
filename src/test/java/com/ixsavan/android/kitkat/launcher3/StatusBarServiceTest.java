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

    static final String P = "com.ixsavan.android.kitkat.launcher3.";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<StatusBarService> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(StatusBarService.class).create();
        // The detector's first layout is not full: it runs one 5 s status_bar cycle.
        idle(7000);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(P + action));
        idle(0);
    }

    static List<View> views() {
        ShadowWindowManagerImpl wm = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    static <T extends View> T find(Class<T> type) {
        for (View v : views()) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }

    private static boolean expanded(StatusView sv) {
        return sv.time.getVisibility() == View.VISIBLE;
    }

    @Test
    public void createAttachesDetectorAndPostsRunningNotification() {
        assertEquals(1, views().size());
        assertTrue(views().get(0) instanceof StatusBarDetect);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void showAttachesStatusViewCollapsedAndHideRemovesIt() {
        send("show");
        StatusView sv = find(StatusView.class);
        assertTrue(sv != null && !expanded(sv));
        send("hide");
        assertNull(find(StatusView.class));
    }

    @Test
    public void showSExpandsForTheStoredDelayThenRemovesWhenNotFull() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("fullscreen_delay_seconds", 2).commit();
        send("show");
        send("showS");
        StatusView sv = find(StatusView.class);
        assertTrue(expanded(sv));
        idle(1999);
        assertTrue(expanded(sv));
        idle(1);
        assertTrue(!expanded(sv));
        assertNull(find(StatusView.class));
    }

    @Test
    public void showForGestureKeepsThreeTimesTheDelayAndStaysCollapsedWhenFull() {
        StatusBarDetect detector = find(StatusBarDetect.class);
        int h = app.getResources().getDisplayMetrics().heightPixels;
        detector.measure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        detector.layout(0, 0, 1, h);
        idle(0);
        StatusView sv = find(StatusView.class);
        send("showForGesture");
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
        assertNull(find(FrameLayout.class));
        idle(1);
        assertTrue(find(FrameLayout.class) != null);
        idle(5000);
        assertNull(find(FrameLayout.class));
    }

    @Test
    public void destroyRemovesViewsAndUnregisters() {
        send("show");
        send("layout");
        idle(1000);
        assertEquals(3, views().size());
        controller.destroy();
        assertTrue(views().isEmpty());
        send("show");
        assertTrue(views().isEmpty());
        // Only the manifest's receivers are left.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertTrue(w.broadcastReceiver instanceof StatusBarWidget
                    || !w.broadcastReceiver.getClass().getName().startsWith(P));
        }
    }
}
