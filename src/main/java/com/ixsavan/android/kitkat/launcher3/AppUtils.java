/*
 * Reads and writes the launcher's settings and one-off flags in the default SharedPreferences, and
 * every accessor opens the store afresh through prefs(). Settings rows are looked up by the string
 * resource of their key, with a string resource as the default, while internal flags such as the
 * rate prompt time use fixed literal keys. Every write goes through apply(), so the in-memory
 * value changes at once and the disk write follows in the background. FullscreenSettings uses the
 * same store, so clearPreferences() wipes its values too.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Static helpers over the app's default SharedPreferences. A setting that has a row in
 * launcher_preferences.xml is stored under that row's key, so what the row or a picker stores is
 * what the getters read.
 */
public final class AppUtils {

    /**
     * Fixed keys of the internal flags, written as literals rather than string resources.
     */
    private static final String RATE_PROMPT_TIME = "ratePromptTime";
    private static final String RATE_PROMPT_RESULT = "ratePromptResult";
    private static final String LAST_DAY_TIMESTAMP = "lastDayTimestamp";
    private static final String WHATS_NEW_SHOWN = "whatsNewShown";
    private static final String PROMPT_PENDING = "promptPending";
    private static final String RESTART_PENDING = "restartPending";
    private static final String TRANSITION_PENDING = "transitionPending";
    private static final String ALTERNATE_HOME = "alternateHome";
    private static final String PRIME_UNLOCKED = "primeUnlocked";

    private AppUtils() {
    }

    /**
     * The store is reopened on every call instead of being cached, so any Context of the app
     * reaches the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Both the key and the default come from string resources, so a setting that was never written
     * reads as the resource default; on a fresh install, for example, getDrawerStyle() gives the
     * pull-up value.
     */
    private static String getString(Context context, int keyRes, int defaultRes) {
        return prefs(context).getString(context.getString(keyRes), context.getString(defaultRes));
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Zero when the rate prompt time has never been stored.
     */
    public static long getRatePromptTime(Context context) {
        return prefs(context).getLong(RATE_PROMPT_TIME, 0L);
    }

    public static void setRatePromptTime(Context context, long time) {
        prefs(context).edit().putLong(RATE_PROMPT_TIME, time).apply();
    }

    public static void setRatePromptResult(Context context, int result) {
        prefs(context).edit().putInt(RATE_PROMPT_RESULT, result).apply();
    }

    /**
     * The caller supplies the fallback, so the caller decides what an unset day timestamp means.
     */
    public static long getLastDayTimestamp(Context context, long defaultValue) {
        return prefs(context).getLong(LAST_DAY_TIMESTAMP, defaultValue);
    }

    public static void setLastDayTimestamp(Context context, long timestamp) {
        prefs(context).edit().putLong(LAST_DAY_TIMESTAMP, timestamp).apply();
    }

    /**
     * setWhatsNewShown() only ever writes true; only clearPreferences() brings back the false
     * default.
     */
    public static boolean isWhatsNewShown(Context context) {
        return prefs(context).getBoolean(WHATS_NEW_SHOWN, false);
    }

    public static void setWhatsNewShown(Context context) {
        putBoolean(context, WHATS_NEW_SHOWN, true);
    }

    public static void setPromptPending(Context context, boolean pending) {
        putBoolean(context, PROMPT_PENDING, pending);
    }

    /**
     * Launcher reads this on resume and clears it before resetting LauncherAppState, so one
     * request causes one reset.
     */
    public static boolean isRestartPending(Context context) {
        return prefs(context).getBoolean(RESTART_PENDING, false);
    }

    public static void setRestartPending(Context context, boolean pending) {
        putBoolean(context, RESTART_PENDING, pending);
    }

    public static void setTransitionPending(Context context, boolean pending) {
        putBoolean(context, TRANSITION_PENDING, pending);
    }

    /**
     * The result is used as a package name: CustomIconLoader opens the package's resources under
     * this value.
     */
    public static String getIconPackPref(Context context) {
        return getString(context, R.string.pref_theme_icon_pack_key, R.string.icon_theme_icon_pack_default_key);
    }

    public static void setIconPackPref(Context context, String iconPack) {
        putString(context, context.getString(R.string.pref_theme_icon_pack_key), iconPack);
    }

    public static String getIconShape(Context context) {
        return getString(context, R.string.pref_theme_icon_shape_key, R.string.icon_theme_icon_shape_default_key);
    }

    public static void setIconShapePref(Context context, String shape) {
        putString(context, context.getString(R.string.pref_theme_icon_shape_key), shape);
    }

    /**
     * Falls back to the clipped style when nothing is stored.
     */
    public static String getIconStyle(Context context) {
        return getString(context, R.string.pref_theme_icon_layout_style_key, R.string.icon_theme_icon_layout_style_clipped_key);
    }

    public static void setIconLayoutPref(Context context, String style) {
        putString(context, context.getString(R.string.pref_theme_icon_layout_style_key), style);
    }

    public static String getDrawerStyle(Context context) {
        return getString(context, R.string.pref_drawer_style_title_key, R.string.settings_drawer_style_pull_up_value);
    }

    public static void setDrawerStyle(Context context, String style) {
        putString(context, context.getString(R.string.pref_drawer_style_title_key), style);
    }

    public static String getDrawerLayoutStyle(Context context) {
        return getString(context, R.string.pref_drawer_layout_style_key, R.string.settings_drawer_layout_style_horizontal_paging_value);
    }

    public static void setDrawerLayoutStyle(Context context, String style) {
        putString(context, context.getString(R.string.pref_drawer_layout_style_key), style);
    }

    public static String getFolderStylePref(Context context) {
        return getString(context, R.string.pref_folder_style_title_key, R.string.settings_folder_cross_stack_value);
    }

    public static void setFolderStyle(Context context, String style) {
        putString(context, context.getString(R.string.pref_folder_style_title_key), style);
    }

    /**
     * The package names that the home screen leaves out, as a list that the caller may edit.
     */
    public static List getHiddenApps(Context context) {
        // The stored set is copied, so edits to the returned list never reach the stored set; a
        // missing key gives an empty list.
        return new ArrayList<>(prefs(context).getStringSet(context.getString(R.string.pref_drawer_hide_apps_key), new HashSet<String>()));
    }

    public static void setHiddenApps(Context context, List hiddenApps) {
        // Wrapping the list in a HashSet drops duplicates and order, so a package added twice is
        // stored once, and the next getHiddenApps() may list the packages in any order.
        prefs(context).edit().putStringSet(context.getString(R.string.pref_drawer_hide_apps_key), new HashSet<String>(hiddenApps)).apply();
    }

    /**
     * Stores the label of a gesture's app under the key given, e.g. gestureSwipeDownAppName.
     */
    public static void saveAppName(Context context, String key, String label) {
        putString(context, key, label);
    }

    /**
     * Stores a gesture's app as "package/activity" under the key given.
     */
    public static void saveAppComponent(Context context, String key, String component) {
        putString(context, key, component);
    }

    /**
     * Both gesture name getters return the empty default until saveAppName() stores a label under
     * these exact keys.
     */
    public static String getSwipeDownAppName(Context context) {
        return prefs(context).getString("gestureSwipeDownAppName", "");
    }

    public static String getDoubleTapAppName(Context context) {
        return prefs(context).getString("gestureDoubleTapAppName", "");
    }

    /**
     * The search bar and local shortcuts default to on, and the custom icon size to off, while
     * their rows have never been touched.
     */
    public static boolean isSearchBarEnabled(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.pref_desktop_show_search_bar_key), true);
    }

    public static boolean isLocalShortcutsEnabled(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.pref_shortcuts_show_local_shortcuts_key), true);
    }

    public static boolean useScaledIconSize(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.pref_general_custom_icon_size_key), false);
    }

    public static boolean isAlternateHome(Context context) {
        return prefs(context).getBoolean(ALTERNATE_HOME, false);
    }

    /**
     * Set by nothing in the app: the prime purchase check stays with the installed prime package.
     */
    public static boolean isPrimeUnlocked(Context context) {
        return prefs(context).getBoolean(PRIME_UNLOCKED, false);
    }

    public static void clearPreferences(Context context) {
        // Removes every key of the default store, settings and internal flags alike, so all
        // getters return their defaults afterwards.
        prefs(context).edit().clear().apply();
    }

    /**
     * Replaces the icon themer, whose shapes are cached per instance, and makes the model load
     * and theme its icons again.
     */
    public static void reloadIconTheme(Context context) {
        // Works on the shared instance, so LauncherAppState must already have its application
        // context.
        LauncherAppState.getInstance().reloadIconThemer();
    }
}
