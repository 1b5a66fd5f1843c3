/*
 * Checks the entry activities of the custom package. LauncherActivityShortcut starts Launcher at
 * once when no other home is preferred; otherwise it shows a DefaultLauncherDialog whose buttons
 * open home settings or start Launcher. preferHome installs a second home app and picks which of
 * the two is preferred, and that choice decides the shortcut's path. The welcome test checks that
 * its buttons appear once at least one intro-fade length has passed on the clock, and that the
 * positive button opens SettingsActivity.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultHomeTest {

    /**
     * A second home app that exists only in the package manager shadow.
     */
    private static final ComponentName OTHER_HOME = new ComponentName("org.example.home", "org.example.home.Home");

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    private static IntentFilter homeFilter() {
        // Filter a home activity must match: MAIN with the HOME and DEFAULT categories.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Installs another home app and makes home the preferred one of the two. */
    static void preferHome(ComponentName home) {
        shadowOf(pm()).addActivityIfNotPresent(OTHER_HOME);
        shadowOf(pm()).addIntentFilterForActivity(OTHER_HOME, homeFilter());
        // Clearing both packages drops any earlier preference, so calling preferHome twice in one
        // test leaves only the last choice.
        pm().clearPackagePreferredActivities(OTHER_HOME.getPackageName());
        pm().clearPackagePreferredActivities(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), Launcher.class);
        // Launcher and OTHER_HOME are the set the preference chooses among, with home as the
        // preferred one.
        pm().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[] {launcher, OTHER_HOME}, home);
    }

    private static void assertLauncherStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
        // The launch must carry CLEAR_TASK, and the shortcut must finish itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog showDialog(ActivityController<LauncherActivityShortcut> controller) {
        // Runs posted work so the fragment transaction that adds the dialog has executed.
        shadowOf(Looper.getMainLooper()).idle();
        DefaultLauncherDialog fragment = (DefaultLauncherDialog) controller.get().getFragmentManager().findFragmentByTag("dialog");
        // A missing fragment fails the test here with a NullPointerException.
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void onlyHomeGoesStraightToLauncher() {
        // With no other home installed, the shortcut starts Launcher at once.
        assertLauncherStarted(Robolectric.setupActivity(LauncherActivityShortcut.class));
    }

    @Test
    public void otherHomePreferredAsksAndChooseHomeRechecksOnReturn() {
        preferHome(OTHER_HOME);
        ActivityController<LauncherActivityShortcut> controller = Robolectric.buildActivity(LauncherActivityShortcut.class).setup();
        AlertDialog dialog = showDialog(controller);
        assertEquals("Set as default home", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive opens the system home settings and leaves the shortcut open for the user's
        // return.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertFalse(controller.get().isFinishing());

        // Making Launcher preferred and then pausing and resuming acts as the return from
        // settings. The recheck now starts Launcher.
        preferHome(new ComponentName(RuntimeEnvironment.getApplication(), Launcher.class));
        controller.pause().resume();
        assertLauncherStarted(controller.get());
    }

    @Test
    public void skipAndOpenLauncherBothStartLauncher() {
        preferHome(OTHER_HOME);
        // The negative and neutral buttons both lead to Launcher; each pass builds a new activity.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            ActivityController<LauncherActivityShortcut> controller = Robolectric.buildActivity(LauncherActivityShortcut.class).setup();
            showDialog(controller).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertLauncherStarted(controller.get());
        }
    }

    @Test
    public void recreatedWhileAskingShowsOneDialogWhoseButtonsWork() {
        preferHome(OTHER_HOME);
        ActivityController<LauncherActivityShortcut> controller = Robolectric.buildActivity(LauncherActivityShortcut.class).setup();
        showDialog(controller);
        // Recreation restores the fragment, and the shortcut must not add a second dialog on top
        // of it.
        controller.recreate();
        AlertDialog dialog = showDialog(controller);
        int showing = 0;
        // Counts only dialogs still showing, because the shadow list keeps every dialog ever
        // shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) showing++;
        }
        assertEquals(1, showing);
        assertEquals("Set as default home", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLauncherStarted(controller.get());
    }

    @Test
    public void welcomeShowsButtonAfterIconFadeAndOpensSettings() {
        // Clock reading before create, so the elapsed time can be compared with the fade length.
        long start = SystemClock.uptimeMillis();
        ActivityController<LauncherActivityWelcomeUpdate> controller = Robolectric.buildActivity(LauncherActivityWelcomeUpdate.class).create();
        Activity welcome = controller.get();
        View buttons = welcome.findViewById(R.id.welcome_intro_button_layout);
        // Create alone leaves the buttons hidden.
        assertEquals(View.GONE, buttons.getVisibility());
        // The frames of the fades run, on the clock, while the screen becomes visible.
        controller.start().resume().visible();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        long fade = AnimationUtils.loadAnimation(welcome, R.anim.fade_in_intro_new).getDuration();
        assertTrue(SystemClock.uptimeMillis() - start >= fade);

        welcome.findViewById(R.id.welcome_intro_positive).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Resolves the intent instead of reading its component, so either an explicit or an
        // implicit intent to SettingsActivity passes.
        assertEquals(SettingsActivity.class.getName(), pm().resolveActivity(next, 0).activityInfo.name);
        assertTrue(welcome.isFinishing());
    }
}
