/*
 * Keeps the fullscreen status bar's delay and on/off flag in the default SharedPreferences, and
 * decides fullscreen mode from the system bar style setting. isFullscreenEnabled() takes its
 * context from LauncherAppState, so it works only after the application has handed over its
 * context; the other methods use the context they are given.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the fullscreen status bar, kept in the default SharedPreferences.
 */
public final class FullscreenSettings {

    private static final String DELAY_SECONDS = "fullscreen_delay_seconds";
    /**
     * Used when no delay was stored, including after AppUtils.clearPreferences().
     */
    private static final int DEFAULT_DELAY_SECONDS = 3;
    private static final String STATUS_BAR_ENABLED = "fullscreen_status_bar_enabled";

    private FullscreenSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** How long an expanded status view stays, in seconds. */
    public static int getDelaySeconds(Context context) {
        return prefs(context).getInt(DELAY_SECONDS, DEFAULT_DELAY_SECONDS);
    }

    /** True when the system bar style setting holds its fullscreen value. */
    public static boolean isFullscreenEnabled() {
        Context context = LauncherAppState.getInstance().getContext();
        String style = prefs(context).getString(
                context.getString(R.string.pref_general_system_bar_style_key), "default");
        // Calling equals on the resource string means a stored null value simply compares false.
        return context.getString(R.string.system_bar_style_fullscreen_value).equals(style);
    }

    /** Stores the widget's on or off. */
    public static void setStatusBarEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(STATUS_BAR_ENABLED, enabled).apply();
    }
}
