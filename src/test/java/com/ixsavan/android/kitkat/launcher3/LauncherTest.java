/*
 * Robolectric tests of the Launcher's app grid and of the icon code behind it. installApp
 * registers fake launchable apps in the shadow package manager, each with a given label and icon,
 * and shownApps reads back what the grid's adapter holds. Most tests first call
 * AppUtils.setWhatsNewShown so that the first-start dialog does not open. The tests cover ordering
 * and hiding, taps, refreshes after pause or a settings reset, the first-start dialog, icon
 * theming by shape and size, and the helpers findDominantColor and IconThemer.create.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.ixsavan.android.kitkat.launcher3.custom.AllAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The application context, the same one the activities use, so preferences set here are what
     * the Launcher reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Installs a launchable app whose icon is a 96 px bitmap of one colour. */
    static Drawable installApp(Context context, String packageName, String label, int color) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return installApp(context, packageName, label, new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * Builds the ResolveInfo by hand and returns the very icon instance, so tests can use
     * assertSame to check that an icon was left unthemed.
     */
    static Drawable installApp(Context context, String packageName, String label, Drawable icon) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        // Icon resource id 1 pairs with the addDrawableResolution call below, so loading this
        // activity's icon returns the given drawable.
        info.activityInfo.icon = 1;
        shadowOf(context.getPackageManager()).addDrawableResolution(packageName, 1, icon);
        // Registered for MAIN with CATEGORY_LAUNCHER, so the app appears in queries for launchable
        // activities.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        return icon;
    }

    private Launcher startLauncher() {
        // setup drives the activity through create, start and resume, so the grid is filled when
        // this returns.
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private List<LauncherModel.AppItem> shownApps(Launcher launcher) {
        GridView grid = (GridView) launcher.findViewById(R.id.apps);
        LauncherModel.AppItem[] items = new LauncherModel.AppItem[grid.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (LauncherModel.AppItem) grid.getAdapter().getItem(i);
        }
        return Arrays.asList(items);
    }

    private String labels(List<LauncherModel.AppItem> apps) {
        StringBuilder labels = new StringBuilder();
        for (LauncherModel.AppItem app : apps) {
            // Depends on AppItem.toString giving the label, as the expected strings show.
            labels.append(app).append(';');
        }
        return labels.toString();
    }

    @Test
    public void listsAppsByLabelWithoutHiddenAndPrimeAndTapStartsApp() {
        AppUtils.setWhatsNewShown(context);
        installApp(context, "com.example.zeta", "Zeta", Color.RED);
        installApp(context, "com.example.alpha", "Alpha", Color.RED);
        installApp(context, "com.example.secret", "Secret", Color.RED);
        installApp(context, "com.ixsavan.android.kitkat.launcher3.prime", "Prime", Color.RED);
        AppUtils.setHiddenApps(context, Arrays.asList("com.example.secret"));

        Launcher launcher = startLauncher();
        List<LauncherModel.AppItem> apps = shownApps(launcher);
        // Sorted by label, with the hidden package and the prime package left out, and the
        // launcher's own entry sorted among the rest.
        assertEquals("Alpha;KitKat Launcher;Zeta;", labels(apps));

        GridView grid = (GridView) launcher.findViewById(R.id.apps);
        // Position 2 is Zeta, after Alpha and the launcher's own entry.
        shadowOf(grid).performItemClick(2);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.zeta/com.example.zeta.Main", started.getComponent().flattenToString());
    }

    @Test
    public void resumedAfterRestoreDefaultListsTheAppsWithTheirOwnIcons() {
        AppUtils.setWhatsNewShown(context);
        Drawable own = installApp(context, "com.example.alpha", "Alpha", Color.BLUE);
        // With the circle shape the listed icon is a themed copy, not the installed instance.
        AppUtils.setIconShapePref(context, "circle");
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        assertNotSame(own, shownApps(launcher.get()).get(0).icon);
        // Kept so the test can show afterwards that the reset replaced the singleton.
        LauncherAppState before = LauncherAppState.getInstance();

        // The reset happens while the Launcher is stopped, as it would when the user is in
        // settings.
        launcher.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onPreferenceClick(settings.findPreference(context.getString(R.string.pref_restore_default_key)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog click posted to the main looper, so the reset is complete
        // before the Launcher comes back.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.restart().resume();
        // After the reset the shape is back to its default, so the refreshed grid shows the app's
        // own drawable again.
        assertSame(own, shownApps(launcher.get()).get(0).icon);
        assertNotSame(before, LauncherAppState.getInstance());
    }

    @Test
    public void appInstalledWhilePausedIsListedOnResume() {
        AppUtils.setWhatsNewShown(context);
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        assertEquals("KitKat Launcher;", labels(shownApps(launcher.get())));
        launcher.pause();
        // Installed while paused; it can appear only if resume queries the apps again.
        installApp(context, "com.example.alpha", "Alpha", Color.RED);
        launcher.resume();
        assertEquals("Alpha;KitKat Launcher;", labels(shownApps(launcher.get())));
    }

    @Test
    public void allAppsEntryForwardsToTheHomeScreen() {
        // AllAppsActivity starts the Launcher and finishes itself straight away.
        Activity allApps = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        assertEquals(Launcher.class.getName(), shadowOf(allApps).getNextStartedActivity().getComponent().getClassName());
        assertTrue(allApps.isFinishing());
    }

    @Test
    public void whatsNewDialogShowsOnceAndOpensSettings() {
        // No setWhatsNewShown here, so the first start must show the dialog.
        Launcher launcher = startLauncher();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_APPLICATION_PREFERENCES, settings.getAction());
        assertEquals(context.getPackageName(), settings.getPackage());

        // Clears the recorded dialog, so a null result below shows that the second start opened
        // none.
        ShadowAlertDialog.reset();
        startLauncher();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void iconsAreThemedAtTheTileSizeForEachShapeAndPlainForNone() {
        AppUtils.setWhatsNewShown(context);
        Drawable own = installApp(context, "com.example.alpha", "Alpha", Color.BLUE);
        // With no shape set, the installed drawable is shown as is.
        assertSame(own, shownApps(startLauncher()).get(0).icon);

        for (String shape : new String[] { "circle", "square" }) {
            AppUtils.setIconShapePref(context, shape);
            // The shape is read when the theme is reloaded, so each new shape needs
            // reloadIconTheme.
            AppUtils.reloadIconTheme(context);
            Drawable themed = shownApps(startLauncher()).get(0).icon;
            assertTrue(shape, themed instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable);
            // The themed icon keeps the 96 px tile size of the installed bitmap.
            assertEquals(shape, 96, themed.getIntrinsicWidth());
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_general_custom_icon_size_key), true).apply();
        AppUtils.reloadIconTheme(context);
        int iconDpi = ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();
        // With the custom size on, the width is the launcher icon density times 0.3, truncated; a
        // density of 480, for example, gives 144.
        assertEquals((int) (iconDpi * 0.3f), shownApps(startLauncher()).get(0).icon.getIntrinsicWidth());
    }

    /** The colour at the middle of the drawable, drawn at 96 px. */
    private static int centre(Drawable icon) {
        // Draws the icon into a 96 px bitmap and reads its centre pixel at (48, 48).
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 96, 96);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(48, 48);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawnIconThatIsNoBitmapIsThemedWithItsOwnPixels() {
        AppUtils.setWhatsNewShown(context);
        // A ShapeDrawable is not a bitmap, so a blue centre after theming shows that the themer
        // drew it rather than dropping its pixels.
        ShapeDrawable drawn = new ShapeDrawable();
        drawn.setIntrinsicWidth(96);
        drawn.setIntrinsicHeight(96);
        drawn.getPaint().setColor(Color.BLUE);
        installApp(context, "com.example.alpha", "Alpha", drawn);
        AppUtils.setIconShapePref(context, "circle");
        AppUtils.reloadIconTheme(context);
        assertEquals(Color.BLUE, centre(shownApps(startLauncher()).get(0).icon));
        // Calling themeIcon directly must give the same result as the icon that reached the grid.
        assertEquals(Color.BLUE, centre(IconThemer.themeIcon(context, drawn, context.getResources())));
    }

    @Test
    public void findDominantColorPicksTheMainColourOfTwo() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // The top 10 of 40 rows are red: 400 red pixels against 1200 green, so green must win.
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 40; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        assertEquals(Color.GREEN, ShortcutSupport.findDominantColor(bitmap, 18));

        bitmap.eraseColor(Color.TRANSPARENT);
        // A fully transparent bitmap yields 0 rather than any colour.
        assertEquals(0, ShortcutSupport.findDominantColor(bitmap, 18));
    }

    @Test
    public void createWithANameThatIsNoClassFallsBackToTheDefaultThemer() {
        // Neither a class name that does not exist nor a class that is not a themer may make
        // create return null.
        assertNotNull(IconThemer.create("no.such.Themer", context));
        assertFalse(IconThemer.create(String.class.getName(), context) == null);
    }
}
