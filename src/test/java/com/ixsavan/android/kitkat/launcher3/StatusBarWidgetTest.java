/*
 * Taps the status-bar home-screen widget and checks the toast, the StatusBarService that is
 * started or stopped, and which drawable the widget then shows. setUp clears the static
 * StatusBarService.running flag so each test starts with the service not running, then creates one
 * widget. drawn delivers an update so the widget redraws before its image resource is read.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusBarWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Widget id the shadow assigns in setUp.
     */
    private int id;

    @Before
    public void setUp() {
        StatusBarService.running = false;
        id = widgets.createWidget(StatusBarWidget.class, R.layout.appwidget);
    }

    private ImageView tap() {
        // The clickable icon inside the widget's inflated view.
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.widget);
        icon.performClick();
        // Runs what the click posted, such as the toast or the service start.
        StatusBarServiceTest.idle(0);
        return icon;
    }

    private int drawn() {
        // Android redraws the widget, as it does on an update broadcast.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        // Calls the receiver directly with this widget's id instead of going through the broadcast
        // queue.
        new StatusBarWidget().onReceive(app, update);
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.widget);
        // Resource id the image was created from, compared with widget_on or widget_off.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapWithFullscreenOffIsDenied() {
        tap();
        assertEquals("Request is denied because Fullscreen mode is disabled.",
                ShadowToast.getTextOfLatestToast());
        // A denied tap starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.widget_off, drawn());
    }

    @Test
    public void tapsWithFullscreenOnStartAndStopTheService() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_general_system_bar_style_key),
                        app.getString(R.string.system_bar_style_fullscreen_value)).commit();
        tap();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StatusBarService.class.getName(), started.getComponent().getClassName());
        // Starting also stores fullscreen_status_bar_enabled as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("fullscreen_status_bar_enabled", false));
        // The service is created from the intent the tap started; only after that is the icon
        // expected to be widget_on.
        Robolectric.buildService(StatusBarService.class, started).create();
        assertEquals(R.drawable.widget_on, drawn());

        // A second tap, with the service running, stops it.
        tap();
        assertEquals(StatusBarService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.widget_off, drawn());
    }
}
