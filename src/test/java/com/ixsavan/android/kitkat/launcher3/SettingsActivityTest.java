/*
 * Robolectric tests of SettingsActivity that call its listener methods directly and answer the
 * dialogs through ShadowAlertDialog. The tests check each row's default summary and enabled state,
 * how a change updates the summary and sets flags in the default preferences, the reset to
 * defaults, and the icon pack, shape and layout dialogs. installIconPack fakes a full icon pack: a
 * package found by the theme intent, whose Resources serve an appfilter XML and one drawable. The
 * last tests cover the day timer and rate prompt when the clock is set back, and the Prime and
 * rate links.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences file, where the activity keeps the pending flags that these tests
     * check.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Preference row(SettingsActivity settings, int keyRes) {
        // Rows are found by the string value of their key resource.
        return settings.findPreference(context.getString(keyRes));
    }

    /** Clicks a row and answers the single-choice dialog it opens with the given position. */
    private void choose(SettingsActivity settings, int keyRes, int position) {
        settings.onPreferenceClick(row(settings, keyRes));
        // clickOnItem picks that position in the dialog's single-choice list; idle then runs
        // whatever the click posted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithEveryRowAndItsSummaries() {
        SettingsActivity settings = start();
        assertEquals("Version 1.0", row(settings, R.string.pref_about_version_key).getTitle().toString());
        assertEquals("Default", row(settings, R.string.pref_general_system_bar_style_key).getSummary().toString());
        assertEquals("Open notifications", row(settings, R.string.pref_gesture_swipe_down_key).getSummary().toString());
        assertEquals("Pull up", row(settings, R.string.pref_drawer_style_title_key).getSummary().toString());
        assertEquals("Horizontal paging", row(settings, R.string.pref_drawer_layout_style_key).getSummary().toString());
        assertTrue(row(settings, R.string.pref_drawer_transition_effect_key).isEnabled());
        assertEquals("Cross stack", row(settings, R.string.pref_folder_style_title_key).getSummary().toString());
        assertEquals("None", row(settings, R.string.pref_theme_icon_shape_key).getSummary().toString());
        // The layout style row stays disabled while the icon shape is None; choosing a shape
        // enables it, as the icon dialog test shows.
        assertFalse(row(settings, R.string.pref_theme_icon_layout_style_key).isEnabled());
    }

    @Test
    public void changingAListUpdatesItsSummary() {
        SettingsActivity settings = start();
        Preference systemBar = row(settings, R.string.pref_general_system_bar_style_key);
        // Returning true means the new value is accepted and stored.
        assertTrue(settings.onPreferenceChange(systemBar, "fullscreen"));
        assertEquals("Fullscreen", systemBar.getSummary().toString());

        Preference transition = row(settings, R.string.pref_desktop_transition_effect_key);
        settings.onPreferenceChange(transition, "cube");
        assertEquals("Cube", transition.getSummary().toString());
        // A transition change sets both pending flags at once.
        assertTrue(prefs.getBoolean("transitionPending", false));
        assertTrue(prefs.getBoolean("promptPending", false));
    }

    @Test
    public void showSearchBarSwitchEnablesAndDisablesItsDependents() {
        SettingsActivity settings = start();
        SwitchPreference showSearchBar = (SwitchPreference) row(settings, R.string.pref_desktop_show_search_bar_key);
        Preference searchBarStyle = row(settings, R.string.pref_desktop_search_bar_style_key);
        assertTrue(searchBarStyle.isEnabled());

        // Turning the switch off disables both dependent rows and marks a restart as pending.
        settings.onPreferenceChange(showSearchBar, false);
        assertFalse(searchBarStyle.isEnabled());
        assertFalse(row(settings, R.string.pref_desktop_show_shortcuts_on_search_bar_key).isEnabled());
        assertTrue(prefs.getBoolean("restartPending", false));

        showSearchBar.setChecked(false);
        settings.onPreferenceChange(showSearchBar, true);
        assertTrue(searchBarStyle.isEnabled());
    }

    @Test
    public void restoreDefaultClearsWhatWasStored() {
        // Stores a non-default shape so that the reset has something to clear.
        AppUtils.setIconShapePref(context, "circle");
        SettingsActivity settings = start();
        settings.onPreferenceClick(row(settings, R.string.pref_restore_default_key));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("none", AppUtils.getIconShape(context));
        // The reset removes keys rather than writing defaults, so the system bar key is no longer
        // present.
        assertFalse(prefs.contains(context.getString(R.string.pref_general_system_bar_style_key)));
    }

    /** Installs an icon pack whose appfilter maps com.example.alpha to the returned drawable. */
    private Drawable installIconPack() throws Exception {
        ResolveInfo pack = new ResolveInfo();
        pack.activityInfo = new ActivityInfo();
        pack.activityInfo.packageName = "com.example.iconpack";
        pack.activityInfo.name = "com.example.iconpack.Main";
        pack.activityInfo.applicationInfo = new ApplicationInfo();
        pack.activityInfo.applicationInfo.packageName = "com.example.iconpack";
        // Registered for the "org.adw.launcher.THEMES" action, so the pack is found by queries for
        // that action.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), pack);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.iconpack";
        info.applicationInfo = pack.activityInfo.applicationInfo;
        // Installing the PackageInfo makes package lookups for the pack succeed as well as intent
        // queries.
        shadowOf(context.getPackageManager()).installPackage(info);

        // The appfilter maps Alpha's Main component to the drawable name "alpha".
        final XmlPullParser appfilter = Xml.newPullParser();
        appfilter.setInput(new StringReader("<resources><item component="
                + "\"ComponentInfo{com.example.alpha/com.example.alpha.Main}\" drawable=\"alpha\"/></resources>"));
        final Drawable icon = new ColorDrawable(Color.GREEN);
        // ShadowPackageManager keeps this static map by package name and returns the entry as that
        // package's Resources.
        ShadowPackageManager.resources.put("com.example.iconpack", new Resources(context.getAssets(), null, null) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Within this fake, id 1 is the appfilter and id 2 the alpha drawable; 0 means not
                // found.
                return name.equals("appfilter") ? 1 : name.equals("alpha") ? 2 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // The proxy forwards each XmlResourceParser call to the XmlPullParser method of
                // the same name on appfilter, so only methods that XmlPullParser declares can be
                // served.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> XmlPullParser.class
                                .getMethod(method.getName(), method.getParameterTypes()).invoke(appfilter, args));
            }

            @Override
            public Drawable getDrawableForDensity(int id, int density) {
                // Only id 2 resolves, to the green drawable returned to the test.
                return id == 2 ? icon : null;
            }
        });
        return icon;
    }

    @Test
    public void iconDialogsStoreTheChoiceUpdateTheRowAndReloadTheTheme() throws Exception {
        Drawable packIcon = installIconPack();
        LauncherTest.installApp(context, "com.example.alpha", "Alpha", Color.RED);
        SettingsActivity settings = start();

        // Position 2 is a built-in pack shown as "Nougat", and position 4 is the installed pack.
        choose(settings, R.string.pref_theme_icon_pack_key, 2);
        assertEquals("Nougat", row(settings, R.string.pref_theme_icon_pack_key).getSummary().toString());
        choose(settings, R.string.pref_theme_icon_pack_key, 4);
        assertEquals("com.example.iconpack", AppUtils.getIconPackPref(context));
        // The model's Alpha icon is now the pack drawable itself, so choosing a pack reloads the
        // model's icons.
        assertSame(packIcon, LauncherAppState.getInstance().getModel().getApps().get(0).icon);

        // Kept to show that changing the shape builds a new themer.
        IconThemer before = LauncherAppState.getInstance().getIconThemer();
        choose(settings, R.string.pref_theme_icon_shape_key, 1);
        assertEquals("circle", AppUtils.getIconShape(context));
        assertEquals("Circle", row(settings, R.string.pref_theme_icon_shape_key).getSummary().toString());
        assertTrue(row(settings, R.string.pref_theme_icon_layout_style_key).isEnabled());
        assertNotSame(before, LauncherAppState.getInstance().getIconThemer());

        // Position 2 in the layout dialog stores "orbital".
        choose(settings, R.string.pref_theme_icon_layout_style_key, 2);
        assertEquals("orbital", AppUtils.getIconStyle(context));
        assertEquals("Orbital", row(settings, R.string.pref_theme_icon_layout_style_key).getSummary().toString());
    }

    @Test
    public void dayTimerAndRatePromptAcrossADayAndWithTheClockSetBack() {
        long now = System.currentTimeMillis();
        // A timestamp two days old counts as a day elapsed, and the call resets it, so an
        // immediate second call returns false.
        AppUtils.setLastDayTimestamp(context, now - 2 * 86400000L);
        assertTrue(SettingsActivity.isDayElapsed(context));
        assertFalse(SettingsActivity.isDayElapsed(context));
        // A timestamp an hour ahead, as after the clock is set back, is not elapsed, and the call
        // pulls the stored value back to no later than now.
        AppUtils.setLastDayTimestamp(context, now + 3600000L);
        assertFalse(SettingsActivity.isDayElapsed(context));
        assertTrue(AppUtils.getLastDayTimestamp(context, 0) <= System.currentTimeMillis());

        // With a one-day interval the first call shows the prompt and the second waits; a prompt
        // time in the future waits even with a zero interval and is pulled back to no later than
        // now.
        assertEquals(PromptResult.SHOW, SettingsActivity.shouldShowRatePrompt(context, 86400000L));
        assertEquals(PromptResult.WAIT, SettingsActivity.shouldShowRatePrompt(context, 86400000L));
        AppUtils.setRatePromptTime(context, now + 3600000L);
        assertEquals(PromptResult.WAIT, SettingsActivity.shouldShowRatePrompt(context, 0L));
        assertTrue(AppUtils.getRatePromptTime(context) <= System.currentTimeMillis());
    }

    @Test
    public void primeRowStaysUnpurchasedWithoutThePrimePackageAndLinksOpenTheMarket() {
        SettingsActivity settings = start();
        assertEquals("Get Prime", row(settings, R.string.pref_buy_prime_key).getTitle().toString());
        // The prime package is not installed here, so the row stays unpurchased with the title
        // "Get Prime".
        assertFalse(SettingsActivity.isPrimePurchased(context));

        settings.onPreferenceClick(row(settings, R.string.pref_buy_prime_key));
        // Each link row starts an intent whose data is the market link from its string resource.
        assertEquals(context.getString(R.string.market_link_prime), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.onPreferenceClick(row(settings, R.string.pref_about_rate_key));
        assertEquals(context.getString(R.string.market_link), shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
