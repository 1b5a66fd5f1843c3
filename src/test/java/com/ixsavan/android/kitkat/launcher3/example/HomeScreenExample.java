/*
 * Registers three fake launchable apps with the shadow package manager and calls
 * AppUtils.setWhatsNewShown. It then builds LauncherActivityShortcut with a MAIN/LAUNCHER intent
 * and takes the intent it started. Launcher is built from that same intent, and every item in its
 * R.id.apps grid is printed. Nothing is asserted, so a missing started activity or grid shows up
 * only as a NullPointerException or ClassCastException.
 */
package com.ixsavan.android.kitkat.launcher3.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.custom.LauncherActivityShortcut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: installs a few apps, starts the app's launcher icon as Android would,
 * follows it to the home screen and prints the apps it lists. Run it with
 * mvn -B test -Dtest=HomeScreenExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

    @Test
    public void startTheAppAndListTheHomeScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Each name gives a package and an activity class; for example, "Camera" gives
        // com.example.camera and com.example.camera.Main.
        for (String name : new String[] { "Camera", "Clock", "Browser" }) {
            ResolveInfo app = new ResolveInfo();
            app.nonLocalizedLabel = name;
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example." + name.toLowerCase();
            app.activityInfo.name = app.activityInfo.packageName + ".Main";
            app.activityInfo.applicationInfo = new ApplicationInfo();
            app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
            // Keying each entry to a MAIN/LAUNCHER intent is what makes it come back when the code
            // queries for launchable activities.
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        }
        AppUtils.setWhatsNewShown(context);

        Activity shortcut = Robolectric.buildActivity(LauncherActivityShortcut.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // This is null if the shortcut started nothing, and the next line then throws.
        Intent home = shadowOf(shortcut).getNextStartedActivity();
        System.out.println("LauncherActivityShortcut started " + home.getComponent().getClassName());

        // setup() drives the activity through create, start and resume, and the shortcut's own
        // intent is replayed here as Launcher's starting intent.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        GridView apps = (GridView) launcher.findViewById(R.id.apps);
        // Each item is printed through its toString().
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            System.out.println("home screen: " + apps.getAdapter().getItem(i));
        }
    }
}
