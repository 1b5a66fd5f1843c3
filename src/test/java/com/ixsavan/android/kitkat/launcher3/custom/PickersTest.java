/*
 * Runs the settings pickers end to end. Each test opens a picker activity, taps a row's check box,
 * saves or cancels, and then reads the stored value back through AppUtils, the shared preferences
 * or the summary SettingsActivity shows. install adds launchable apps to the package manager,
 * check finds a row by its visible text, and rows lists an adapter's labels. rows lets the
 * hidden-app test compare Launcher's app list before and after saving. The tests rely on an empty
 * default preference store at start, and two of them assert that it stays empty.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Package of the test app used by two tests; its activity is ALPHA + ".Main".
     */
    private static final String ALPHA = "org.example.alpha";

    /** Installs a launchable app whose activity carries the label given. */
    static void install(String pkg, String label) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // nonLocalizedLabel is what loadLabel returns for the activity, so rows and check find the
        // app by this label.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // MAIN with LAUNCHER makes the app match queries for launchable activities.
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /** Taps the check box of the row whose text is label, as laid out on screen. */
    static void check(Activity activity, int listId, int boxId, String label) {
        // Runs posted work so the list's rows exist as children before the search.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(listId);
        // Only rows currently laid out are searched; a row that is not a child of the list ends in
        // the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(boxId);
            if (box.getText().toString().equals(label)) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static List<String> rows(AdapterView<?> list) {
        List<String> labels = new ArrayList<>();
        // Walks the adapter, not the screen, so every item counts. ResolveInfo items give their
        // app label and other items their toString.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            labels.add(item instanceof ResolveInfo
                    ? ((ResolveInfo) item).loadLabel(list.getContext().getPackageManager()).toString() : item.toString());
        }
        return labels;
    }

    static CharSequence summary(int keyRes) {
        // A fresh SettingsActivity reads the stored value, so its summary reflects what was saved.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        return settings.findPreference(settings.getString(keyRes)).getSummary();
    }

    @Test
    public void drawerStyleSaveIsWhatSettingsShows() {
        Activity picker = Robolectric.setupActivity(DrawerStyleActivity.class);
        check(picker, R.id.listView_drawer_styles, R.id.styleChecked, "Button");
        picker.findViewById(R.id.btn_save).performClick();

        assertTrue(picker.isFinishing());
        // The stored value is the lower-case "button", while Settings shows the label "Button".
        assertEquals("button", AppUtils.getDrawerStyle(picker));
        assertEquals("Button", summary(R.string.pref_drawer_style_title_key));
    }

    @Test
    public void drawerLayoutStyleSaveIsWhatSettingsShows() {
        Activity picker = Robolectric.setupActivity(DrawerLayoutStyleActivity.class);
        check(picker, R.id.listView_drawer_styles, R.id.styleChecked, "Vertical fast scrolling");
        picker.findViewById(R.id.btn_save).performClick();

        // Stored as vertical_fast_scrolling and shown as "Vertical fast scrolling".
        assertEquals("vertical_fast_scrolling", AppUtils.getDrawerLayoutStyle(picker));
        assertEquals("Vertical fast scrolling", summary(R.string.pref_drawer_layout_style_key));
    }

    @Test
    public void cancelStoresNothing() {
        Activity picker = Robolectric.setupActivity(DrawerStyleActivity.class);
        check(picker, R.id.listView_drawer_styles, R.id.styleChecked, "Button");
        picker.findViewById(R.id.btn_cancel).performClick();

        assertTrue(picker.isFinishing());
        // Cancel leaves the store empty, so Settings shows the default summary "Pull up".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(picker).getAll().isEmpty());
        assertEquals("Pull up", summary(R.string.pref_drawer_style_title_key));
    }

    @Test
    public void hiddenAppIsLeftOutOfLauncherAfterSave() {
        install(ALPHA, "Alpha");
        install("org.example.beta", "Beta");
        // An app under this launcher's own package prefix. The hide list below leaves it out while
        // it includes this app itself as KitKat Launcher.
        install("com.ixsavan.android.kitkat.launcher3.prime", "Prime");
        AppUtils.setWhatsNewShown(RuntimeEnvironment.getApplication());
        Launcher before = Robolectric.setupActivity(Launcher.class);
        assertTrue(rows((AdapterView<?>) before.findViewById(R.id.apps)).contains("Alpha"));

        Activity hide = Robolectric.setupActivity(HideAppsActivity.class);
        assertEquals(List.of("Alpha", "Beta", "KitKat Launcher"), rows((ListView) hide.findViewById(R.id.listView_all_apps)));
        check(hide, R.id.listView_all_apps, R.id.themeChecked, "Alpha");
        hide.findViewById(R.id.btn_save).performClick();

        assertTrue(hide.isFinishing());
        // Hidden apps are stored by package name.
        assertEquals(List.of(ALPHA), AppUtils.getHiddenApps(hide));
        Intent restart = shadowOf(hide).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
        // Save restarts Launcher with CLEAR_TASK. Building Launcher from that same intent shows
        // the list without Alpha.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Launcher after = Robolectric.buildActivity(Launcher.class, restart).setup().get();
        assertEquals(List.of("Beta", "KitKat Launcher"), rows((AdapterView<?>) after.findViewById(R.id.apps)));
    }

    @Test
    public void gestureAppRoundTripShowsLabelInSettings() {
        install(ALPHA, "Alpha");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ListPreference row = (ListPreference) settings.get().findPreference(settings.get().getString(R.string.pref_gesture_swipe_down_key));
        // The change listener is called as a user pick would call it. It must return true and
        // start the app picker, and setValue then stores the choice.
        assertTrue(row.getOnPreferenceChangeListener().onPreferenceChange(row, "launch_app"));
        row.setValue("launch_app");

        // The intent the listener started opens the picker with the keys that say where to save.
        Intent pick = shadowOf(settings.get()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(SelectLauncherAppActivity.class, pick).setup().get();
        check(picker, R.id.listView_all_apps, R.id.themeChecked, "Alpha");
        picker.findViewById(R.id.btn_save).performClick();

        assertTrue(picker.isFinishing());
        // Stored as package/class, here org.example.alpha/org.example.alpha.Main.
        assertEquals(ALPHA + "/" + ALPHA + ".Main", PreferenceManager.getDefaultSharedPreferences(picker)
                .getString("gestureSwipeDownComponentName", null));
        // Pause and resume make Settings rebuild the summary from the saved label, giving "Launch
        // App : Alpha".
        settings.pause().resume();
        assertEquals("Launch App : Alpha", row.getSummary());
    }

    @Test
    public void saveWithNothingPickedAndNoStoreToastsAndStays() {
        // key names where the component is stored and appNameKey where its label goes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLauncherAppActivity.class)
                .putExtra("key", "gestureDoubleTapComponentName").putExtra("appNameKey", "gestureDoubleTapAppName");
        Activity picker = Robolectric.buildActivity(SelectLauncherAppActivity.class, intent).setup().get();
        // No row is checked and nothing is stored, so save has nothing to write: it toasts and
        // keeps the picker open.
        picker.findViewById(R.id.btn_save).performClick();

        assertEquals("Something goes wrong! Please, select another app...", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(picker).getAll().isEmpty());
    }
}
