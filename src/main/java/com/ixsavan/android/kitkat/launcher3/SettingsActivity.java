/*
 * Builds the launcher's settings screen and keeps it in step with the values stored through
 * AppUtils. onCreate inflates the preference XML, looks up each preference by its string key,
 * registers this activity as click and change listener, and preloads the icon pack, shape and
 * layout-style lists. onResume rebuilds icons, summaries and enabled states from stored values, so
 * changes made in sub-screens appear on return. onPreferenceChange and onPreferenceClick react to
 * edits, open sub-screens or chooser dialogs, and call setPromptFlag to mark that the launcher has
 * a pending prompt, and sometimes a restart. The static helpers need no instance and deal with the
 * home chooser, default-home checks, rate and what's-new prompts, and package lookups.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavan.android.kitkat.launcher3.custom.DrawerLayoutStyleActivity;
import com.ixsavan.android.kitkat.launcher3.custom.DrawerStyleActivity;
import com.ixsavan.android.kitkat.launcher3.custom.FakeHomeActivity;
import com.ixsavan.android.kitkat.launcher3.custom.HideAppsActivity;
import com.ixsavan.android.kitkat.launcher3.custom.SelectLauncherAppActivity;
import com.ixsavan.android.kitkat.launcher3.custom.IconThemeLoader;
import com.ixsavan.android.kitkat.launcher3.folder.FolderStyleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * onCreate fills these handles once with findPreference, and both listeners and onResume read
     * them. A key missing from launcher_preferences leaves a field null, and the listener
     * registration in onCreate then throws.
     */
    Preference drawerLayoutStyle, drawerTransitionEffect, hideApps, folderStyle, showNativeShortcuts, showLocalShortcuts, localShortcutsColor, swipeDownGesture, doubleTapGesture, iconPack, iconShape, iconLayoutStyle, iconNormalization, aboutVersion, rateApp, restoreDefault, setAsDefault;

    PackageManager packageManager;

    /**
     * Raw lists of IconThemeLoader.IconThemeEntry. A list position is also a dialog row and the
     * value returned by the matching get...Index helper, so the first entries must keep the order
     * of the fixed keys handled in onPreferenceClick.
     */
    List iconPacks, iconShapes, iconLayoutStyles;

    /**
     * The activity's android.R.id.list view. It is used only to push the selection back to the
     * first row.
     */
    private ListView listView;

    /**
     * Set to this in onCreate so the anonymous dialog listeners can pass a Context to AppUtils
     * without qualifying the outer instance.
     */
    PreferenceActivity activity;

    /**
     * Filled and wired in onCreate like the fields above. Only some of the category entries get a
     * click listener.
     */
    Preference buyPrime, generalCategory, desktopCategory, drawerCategory, folderCategory, shortcutsCategory, gestureCategory, themeCategory, aboutCategory, allowRotation, systemBarStyle, okGoogleDetection, okGoogleSettings, customIconSize, allowGoogleNow, showSearchBar, searchBarStyle, searchBarIconStyle, searchBarDynamicColor, showShortcutsOnSearchBar, wallpaperScrolling, transitionEffect, extraPreference, resizeWidget, drawerStyle, searchBarAnimation;

    /**
     * Returns SHOW, and stores both the time and the SHOW result, once more than rateInterval
     * milliseconds have passed since the stored prompt time. Example: stored 1000, interval 500,
     * now 1600 gives 600 > 500, so SHOW and the stored time becomes 1600. If the stored time lies
     * ahead of now (the clock went back), it is reset to now and WAIT is returned, so the interval
     * starts again. Every other case returns WAIT and changes nothing.
     */
    public static int shouldShowRatePrompt(Context context, long rateInterval) {
        final long now = System.currentTimeMillis();
        final long last = AppUtils.getRatePromptTime(context);
        if ((now > 1520000000000L || now == 0L) || (now > 0L && now < 1520000000000L)) {
            if (now - last > rateInterval) {
                AppUtils.setRatePromptTime(context, now);
                AppUtils.setRatePromptResult(context, PromptResult.SHOW);
                return PromptResult.SHOW;
            } else if (now - last < 0L) {
                AppUtils.setRatePromptTime(context, now);
                return PromptResult.WAIT;
            }
        }
        return PromptResult.WAIT;
    }

    /**
     * Tries to show a home-app chooser. It returns false only when it falls back to the current
     * home's app details page; in every other path a HOME intent has been started, or at least
     * attempted, and it returns true.
     */
    public static boolean openHomeChooser(final Context c) {
        try {
            // NEW_TASK is needed because the caller's Context need not be an Activity.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The explicit component makes the system open that resolver activity instead of
            // resolving HOME directly to one app.
            i.setClassName("android", "com.android.internal.app.ResolverActivity");
            c.startActivity(i);
            return true;
        } catch (ActivityNotFoundException ane) {
            // The resolver class is missing, so the current home's details page is the first
            // fallback. Only if that also fails is the temporary FakeHomeActivity route taken.
            if (openHomeAppDetails(c)) {
                return false;
            }
            switchToDefaultHome(c);
            return true;
        } catch (Exception e) {
            // Any other failure skips the details page and goes straight to the FakeHomeActivity
            // route.
            e.printStackTrace();
            switchToDefaultHome(c);
            return true;
        }
    }

    /**
     * Opens the system app details page for the package of the current default home, as found by
     * resolveEnabledHome. Returns false when no enabled home resolves or when building or starting
     * the intent throws.
     */
    private static boolean openHomeAppDetails(Context context) {
        try {
            ResolveInfo homeInfo = resolveEnabledHome(context);
            if (homeInfo != null &&
                    homeInfo.activityInfo.applicationInfo != null &&
                    homeInfo.activityInfo.applicationInfo.enabled) {
                // The ComponentName is built only to read the package name back, so the result
                // equals activityInfo.packageName.
                String packageName = new ComponentName(
                        homeInfo.activityInfo.packageName,
                        homeInfo.activityInfo.name
                ).getPackageName();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null));
                // NEW_TASK allows a non-Activity context to start it; EXCLUDE_FROM_RECENTS keeps
                // the details page out of the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reports true at most once per stored day window. Example: stored value is 25 hours ago, so
     * the difference exceeds DAY_IN_MILLIS, now is stored and true is returned; stored 1 hour ago
     * returns false and changes nothing. A stored value equal to now is rewound one full day, so
     * the next call returns true. A stored value ahead of now is reset to now.
     */
    public static boolean isDayElapsed(final Context context) {
        final long now = System.currentTimeMillis(), before = AppUtils.getLastDayTimestamp(context, now), differ = now - before;
        if (differ > DateUtils.DAY_IN_MILLIS) {
            AppUtils.setLastDayTimestamp(context, now);
            return true;
        } else if (differ <= 0) {
            AppUtils.setLastDayTimestamp(context, now == before ? now - DateUtils.DAY_IN_MILLIS : now);
        }
        return false;
    }

    /**
     * Linear scan of the installed applications for the package named here, through
     * isPackageInstalled, which also turns any lookup failure into false.
     */
    public static boolean isGoogleSearchInstalled(Context context) {
        if (isPackageInstalled(context, "com.google.android.googlequicksearchbox"))
            return true;
        return false;
    }


    /**
     * Turns FakeHomeActivity on as a home component, fires a plain HOME intent, then turns it off
     * again. The disable call sits after the try block, so it runs even when starting the intent
     * throws. DONT_KILL_APP keeps this process alive across both state changes.
     */
    private static void switchToDefaultHome(Context context) {
        PackageManager pm = context.getPackageManager();
        final ComponentName componentName = new ComponentName(context, FakeHomeActivity.class);
        try {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            Intent selector = new Intent(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Returns the default HOME resolution only when the activity and its application both report
     * enabled. Any null field, a disabled component or an exception gives null. MATCH_DEFAULT_ONLY
     * limits the match to activities that declare CATEGORY_DEFAULT.
     */
    private static ResolveInfo resolveEnabledHome(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null &&
                    info.activityInfo.packageName != null &&
                    info.activityInfo.enabled && info.activityInfo.isEnabled() &&
                    info.activityInfo.applicationInfo != null &&
                    info.activityInfo.applicationInfo.enabled) {
                return info;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences must be inflated before the findPreference calls below, and the custom
        // layout must contain a ListView with android.R.id.list for PreferenceActivity to bind to.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_preferences);
        setContentView(R.layout.activity_launcher_settings);
        listView = (ListView) this.findViewById(android.R.id.list);
        try {
            // Any row other than the first that gets selected, such as by keyboard or trackball
            // focus, is pushed back to position 0. Failures here are swallowed so they cannot stop
            // onCreate.
            listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {
                        try {
                            listView.setSelection(0);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            listView.setSelection(0);
        } catch (Exception e) {
        }
        // Must be set before any listener or loader below receives it.
        activity = this;
        buyPrime = findPreference(getString(R.string.pref_buy_prime_key));
        generalCategory = findPreference(getString(R.string.pref_title_general_key));
        desktopCategory = findPreference(getString(R.string.pref_title_desktop_key));
        drawerCategory = findPreference(getString(R.string.pref_title_drawer_key));
        folderCategory = findPreference(getString(R.string.pref_title_folder_key));
        shortcutsCategory = findPreference(getString(R.string.pref_title_shortcuts_key));
        gestureCategory = findPreference(getString(R.string.pref_title_gesture_key));
        themeCategory = findPreference(getString(R.string.pref_title_theme_key));
        aboutCategory = findPreference(getString(R.string.pref_title_about_key));
        allowRotation = findPreference(getString(R.string.pref_general_allow_rotation_key));
        systemBarStyle = findPreference(getString(R.string.pref_general_system_bar_style_key));
        okGoogleDetection = findPreference(getString(R.string.pref_general_ok_google_detection_key));
        okGoogleSettings = findPreference(getString(R.string.pref_general_ok_google_detection_settings_key));
        customIconSize = findPreference(getString(R.string.pref_general_custom_icon_size_key));
        allowGoogleNow = findPreference(getString(R.string.pref_desktop_allow_google_now_key));
        searchBarDynamicColor = findPreference(getString(R.string.pref_desktop_search_bar_dynamic_color_key));
        showShortcutsOnSearchBar = findPreference(getString(R.string.pref_desktop_show_shortcuts_on_search_bar_key));
        resizeWidget = findPreference(getString(R.string.pref_desktop_resize_widget_key));
        showSearchBar = findPreference(getString(R.string.pref_desktop_show_search_bar_key));
        searchBarStyle = findPreference(getString(R.string.pref_desktop_search_bar_style_key));
        searchBarIconStyle = findPreference(getString(R.string.pref_desktop_search_bar_icon_style_key));
        transitionEffect = findPreference(getString(R.string.pref_desktop_transition_effect_key));
        searchBarAnimation = findPreference(getString(R.string.pref_desktop_search_bar_ani_key));
        wallpaperScrolling = findPreference(getString(R.string.pref_desktop_wallpaper_scolling_key));
        drawerStyle = findPreference(getString(R.string.pref_drawer_style_title_key));
        drawerLayoutStyle = findPreference(getString(R.string.pref_drawer_layout_style_key));
        drawerTransitionEffect = findPreference(getString(R.string.pref_drawer_transition_effect_key));
        hideApps = findPreference(getString(R.string.pref_drawer_hide_apps_key));
        folderStyle = findPreference(getString(R.string.pref_folder_style_title_key));
        showNativeShortcuts = findPreference(getString(R.string.pref_shortcuts_show_native_shortcuts_key));
        showLocalShortcuts = findPreference(getString(R.string.pref_shortcuts_show_local_shortcuts_key));
        localShortcutsColor = findPreference(getString(R.string.pref_shortcuts_show_local_shortcuts_color_key));
        swipeDownGesture = findPreference(getString(R.string.pref_gesture_swipe_down_key));
        doubleTapGesture = findPreference(getString(R.string.pref_gesture_double_tap_key));
        iconPack = findPreference(getString(R.string.pref_theme_icon_pack_key));
        iconShape = findPreference(getString(R.string.pref_theme_icon_shape_key));
        iconLayoutStyle = findPreference(getString(R.string.pref_theme_icon_layout_style_key));
        iconNormalization = findPreference(getString(R.string.pref_theme_icon_normalization_key));
        aboutVersion = findPreference(getString(R.string.pref_about_version_key));
        rateApp = findPreference(getString(R.string.pref_about_rate_key));
        setAsDefault = findPreference(getString(R.string.pref_set_as_default_key));
        restoreDefault = findPreference(getString(R.string.pref_restore_default_key));
        // Entries with only a click listener open screens or dialogs; entries with only a change
        // listener are stored by the framework and then flagged. Preferences that never get a
        // change listener never reach onPreferenceChange.
        buyPrime.setOnPreferenceClickListener(this);
        generalCategory.setOnPreferenceClickListener(this);
        desktopCategory.setOnPreferenceClickListener(this);
        drawerCategory.setOnPreferenceClickListener(this);
        gestureCategory.setOnPreferenceClickListener(this);
        aboutCategory.setOnPreferenceClickListener(this);
        allowRotation.setOnPreferenceChangeListener(this);
        systemBarStyle.setOnPreferenceChangeListener(this);
        okGoogleDetection.setOnPreferenceChangeListener(this);
        okGoogleSettings.setOnPreferenceClickListener(this);
        customIconSize.setOnPreferenceChangeListener(this);
        showSearchBar.setOnPreferenceChangeListener(this);
        searchBarStyle.setOnPreferenceChangeListener(this);
        searchBarIconStyle.setOnPreferenceChangeListener(this);
        allowGoogleNow.setOnPreferenceChangeListener(this);
        searchBarDynamicColor.setOnPreferenceChangeListener(this);
        showShortcutsOnSearchBar.setOnPreferenceChangeListener(this);
        transitionEffect.setOnPreferenceChangeListener(this);
        searchBarAnimation.setOnPreferenceChangeListener(this);
        wallpaperScrolling.setOnPreferenceChangeListener(this);
        resizeWidget.setOnPreferenceChangeListener(this);
        drawerStyle.setOnPreferenceClickListener(this);
        drawerStyle.setOnPreferenceChangeListener(this);
        drawerLayoutStyle.setOnPreferenceClickListener(this);
        drawerLayoutStyle.setOnPreferenceChangeListener(this);
        drawerTransitionEffect.setOnPreferenceChangeListener(this);
        hideApps.setOnPreferenceClickListener(this);
        hideApps.setOnPreferenceChangeListener(this);
        folderStyle.setOnPreferenceClickListener(this);
        folderStyle.setOnPreferenceChangeListener(this);
        showNativeShortcuts.setOnPreferenceChangeListener(this);
        showLocalShortcuts.setOnPreferenceChangeListener(this);
        localShortcutsColor.setOnPreferenceChangeListener(this);
        swipeDownGesture.setOnPreferenceClickListener(this);
        swipeDownGesture.setOnPreferenceChangeListener(this);
        doubleTapGesture.setOnPreferenceClickListener(this);
        doubleTapGesture.setOnPreferenceChangeListener(this);
        iconPack.setOnPreferenceClickListener(this);
        iconPack.setOnPreferenceChangeListener(this);
        iconShape.setOnPreferenceClickListener(this);
        iconShape.setOnPreferenceChangeListener(this);
        iconLayoutStyle.setOnPreferenceClickListener(this);
        iconLayoutStyle.setOnPreferenceChangeListener(this);
        iconNormalization.setOnPreferenceClickListener(this);
        iconNormalization.setOnPreferenceChangeListener(this);
        // The title falls back to an empty string when the package info cannot be read; see
        // getVersionSummary.
        aboutVersion.setTitle(getVersionSummary());
        aboutVersion.setSummary(getString(R.string.pref_about_version_summary));
        rateApp.setOnPreferenceClickListener(this);
        restoreDefault.setOnPreferenceClickListener(this);
        LauncherAppState.getInstance().ensureLoaded();
        // LauncherAppState.ensureLoaded is called before each IconThemeLoader use in this class.
        iconPacks = IconThemeLoader.loadIconPacks(activity);
        Context context = activity;
        LauncherAppState.getInstance().ensureLoaded();
        ArrayList<IconThemeLoader.IconThemeEntry> shapes = new ArrayList<>();
        // Position 0 is the default shape, with null application info and no icon. Circle and
        // square follow as 1 and 2, matching the fixed positions in the shape dialog and in
        // getIconShapeIndex.
        shapes.add(new IconThemeLoader.IconThemeEntry(
                null, 0, null,
                context.getString(R.string.icon_theme_icon_shape_default)));
        // Context.getDrawable exists only from API 21, so older releases use Resources.getDrawable
        // for the same mipmaps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shapes.add(new IconThemeLoader.IconThemeEntry(
                    context.getApplicationInfo(), 1, context.getDrawable(R.mipmap.ic_circle),
                    context.getString(R.string.icon_theme_icon_shape_circle)));
            shapes.add(new IconThemeLoader.IconThemeEntry(
                    context.getApplicationInfo(), 2, context.getDrawable(R.mipmap.ic_square),
                    context.getString(R.string.icon_theme_icon_shape_square)));
        } else {
            shapes.add(new IconThemeLoader.IconThemeEntry(
                    context.getApplicationInfo(), 1, context.getResources().getDrawable(R.mipmap.ic_circle),
                    context.getString(R.string.icon_theme_icon_shape_circle)));
            shapes.add(new IconThemeLoader.IconThemeEntry(
                    context.getApplicationInfo(), 2, context.getResources().getDrawable(R.mipmap.ic_square),
                    context.getString(R.string.icon_theme_icon_shape_square)));
        }
        iconShapes = shapes;
        LauncherAppState.getInstance().ensureLoaded();
        iconLayoutStyles = IconThemeLoader.loadLayoutStyles(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Runs before the framework stores newValue. Returning true lets it be stored; the final
        // false rejects changes from any preference not matched here. Most branches only mark a
        // pending prompt, and true marks a restart as well.
        if (preference.equals(allowRotation)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(okGoogleDetection)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(customIconSize)) {
            // The icon size change needs the theme reloaded and a restart flagged.
            AppUtils.reloadIconTheme(activity);
            setPromptFlag(activity, true);
            return true;
        }
        if (preference.equals(allowGoogleNow)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(showSearchBar)) {
            setPromptFlag(activity, true);
            // The stored value has not changed yet, so isChecked() still holds the old state.
            // Unchecked means the switch is being turned on, so the dependent search-bar options
            // are enabled.
            if (!((SwitchPreference) showSearchBar).isChecked()) {
                searchBarStyle.setEnabled(true);
                searchBarIconStyle.setEnabled(true);
                searchBarAnimation.setEnabled(true);
                searchBarDynamicColor.setEnabled(true);
                showShortcutsOnSearchBar.setEnabled(true);
            } else {
                searchBarStyle.setEnabled(false);
                searchBarIconStyle.setEnabled(false);
                searchBarAnimation.setEnabled(false);
                searchBarDynamicColor.setEnabled(false);
                showShortcutsOnSearchBar.setEnabled(false);
            }
            return true;
        }
        if (preference.equals(extraPreference)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(searchBarDynamicColor)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(showShortcutsOnSearchBar)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(wallpaperScrolling)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(resizeWidget)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(systemBarStyle)) {
            setPromptFlag(activity, false);
            // findIndexOfValue gives the position of newValue in the preference's entryValues. The
            // same position indexes the entries array, so both arrays must line up position for
            // position; a value not in the list gives -1 and the array access throws.
            final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
            systemBarStyle.setSummary(getResources().getStringArray(R.array.pref_general_system_bar_style_entries)[index]);
            return true;
        }
        if (preference.equals(transitionEffect)) {
            setPromptFlag(activity, false);
            // Only the desktop transition change also marks a transition as pending.
            AppUtils.setTransitionPending(activity, true);
            final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
            transitionEffect.setSummary(getResources().getStringArray(R.array.pref_desktop_transition_effect_entries)[index]);
            return true;
        }
        if (preference.equals(searchBarStyle)) {
            setPromptFlag(activity, false);
            final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
            searchBarStyle.setSummary(getResources().getStringArray(R.array.pref_desktop_search_bar_style_entries)[index]);
            return true;
        }
        if (preference.equals(searchBarIconStyle)) {
            setPromptFlag(activity, false);
            final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
            searchBarIconStyle.setSummary(getResources().getStringArray(R.array.pref_desktop_search_bar_icon_style_entries)[index]);
            return true;
        }
        if (preference.equals(searchBarAnimation)) {
            setPromptFlag(activity, false);
            final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
            searchBarAnimation.setSummary(getResources().getStringArray(R.array.pref_search_bar_animation_entries)[index]);
            return true;
        }
        if (preference.equals(drawerTransitionEffect)) {
            setPromptFlag(activity, false);
            final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
            drawerTransitionEffect.setSummary(getResources().getStringArray(R.array.pref_drawer_transition_effect_entries)[index]);
            return true;
        }
        if (preference.equals(swipeDownGesture)) {
            // Choosing "launch_app" opens SelectLauncherAppActivity. The extras name the keys it
            // should store the chosen component and app name under. The summary is rewritten in
            // onResume when this screen returns. The gesture branches never call setPromptFlag.
            if (newValue.equals("launch_app")) {
                Intent intent = new Intent(SettingsActivity.this, SelectLauncherAppActivity.class);
                intent.putExtra("key", "gestureSwipeDownComponentName");
                intent.putExtra("appNameKey", "gestureSwipeDownAppName");
                startActivity(intent);
            } else {
                final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
                swipeDownGesture.setSummary(getResources().getStringArray(R.array.pref_gesture_entries)[index]);
            }
            return true;
        }
        if (preference.equals(doubleTapGesture)) {
            if (newValue.equals("launch_app")) {
                Intent intent = new Intent(SettingsActivity.this, SelectLauncherAppActivity.class);
                intent.putExtra("key", "gestureDoubleTapComponentName");
                intent.putExtra("appNameKey", "gestureDoubleTapAppName");
                startActivity(intent);
            } else {
                final int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
                doubleTapGesture.setSummary(getResources().getStringArray(R.array.pref_gesture_entries)[index]);
            }
            return true;
        }
        if (preference.equals(showNativeShortcuts)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(showLocalShortcuts)) {
            setPromptFlag(activity, false);
            // Same old-value logic as the search bar switch: an unchecked switch is being turned
            // on, so the colour option becomes available.
            if (!((SwitchPreference) showLocalShortcuts).isChecked())
                localShortcutsColor.setEnabled(true);
            else localShortcutsColor.setEnabled(false);
            return true;
        }
        if (preference.equals(localShortcutsColor)) {
            setPromptFlag(activity, false);
            return true;
        }
        if (preference.equals(iconNormalization)) {
            // Reloads the icon theme, flags a restart and refreshes the theme summaries.
            updateIconThemeSummaries(true);
            return true;
        }
        return false;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every click first pushes the list selection back to the first row. Returning true marks
        // the click as handled; unmatched preferences return false.
        try {
            listView.setSelection(0);
        } catch (Exception e) {
        }
        if (preference.equals(restoreDefault)) {
            // Preferences are cleared only after confirmation, and a restart is flagged. Cancel
            // just closes the dialog. The dialog from create() is not kept; show() builds and
            // shows a new one from the builder.
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(getString(R.string.pref_restore_default)).setMessage(getString(R.string.dialog_restore_default_msg)).setPositiveButton(getString(R.string.pref_set_default_summary), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.clearPreferences(activity);
                    setPromptFlag(activity, true);
                }
            }).setNegativeButton(getString(R.string.btn_cancel), null).create();
            dialogBuilder.show();
            return true;
        }
        if (preference.equals(rateApp)) {
            // The first intent carries only data from the string resource. If it cannot be
            // started, the fallback link from the second resource is opened with NEW_TASK.
            try {
                Intent i = new Intent();
                i.setData(Uri.parse(this.getString(R.string.market_link)));
                startActivity(i);
            } catch (Exception e) {
                Intent i = new Intent();
                i.setData(Uri.parse(this.getString(R.string.market_link_http)));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            return true;
        }
        // Same two-step link fallback as the rate entry, using the prime link resources.
        if (preference.equals(buyPrime)) {
            try {
                Intent i = new Intent();
                i.setData(Uri.parse(this.getString(R.string.market_link_prime)));
                startActivity(i);
            } catch (Exception e) {
                Intent i = new Intent();
                i.setData(Uri.parse(this.getString(R.string.market_link_prime_http)));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            return true;
        }
        if (preference.equals(okGoogleSettings)) {
            try {
                // setClassName replaces the Launcher component given to the constructor, so the
                // intent targets the named settings activity with the hotword action. If that app
                // or activity is absent, the exception is swallowed and the click still counts as
                // handled.
                Intent i = new Intent(getApplicationContext(), Launcher.class);
                i.setClassName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velvet.ui.settings.PublicSettingsActivity");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setAction("com.google.android.googlequicksearchbox.action.HOTWORD_DETECTION_SETTINGS");
                startActivity(i);
            } catch (Exception e) {
            }
            return true;
        }
        if (preference.equals(hideApps)) {
            // Each of these entries flags a prompt and opens its own screen. The new choice shows
            // when onResume runs on return.
            setPromptFlag(activity, false);
            startActivity(new Intent(SettingsActivity.this, HideAppsActivity.class));
            return true;
        }
        if (preference.equals(drawerStyle)) {
            setPromptFlag(activity, false);
            startActivity(new Intent(SettingsActivity.this, DrawerStyleActivity.class));
            return true;
        }
        if (preference.equals(drawerLayoutStyle)) {
            setPromptFlag(activity, false);
            startActivity(new Intent(SettingsActivity.this, DrawerLayoutStyleActivity.class));
            return true;
        }
        if (preference.equals(folderStyle)) {
            setPromptFlag(activity, false);
            startActivity(new Intent(SettingsActivity.this, FolderStyleActivity.class));
            return true;
        }
        if (preference.equals(iconPack)) {
            // Dialog rows come from iconPacks one-to-one, so a row position is also an index into
            // iconPacks.
            final ArrayList<IconItem> items = toIconItems(iconPacks);
            ArrayAdapter<IconItem> adapter = new ArrayAdapter<IconItem>(this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, null, null, null);
                    // Padding is 5dp converted to pixels and rounded by adding 0.5 before
                    // truncating. Density 2.0 gives 10 px; density 1.5 gives 7.5 + 0.5 = 8 px.
                    tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                    return view;
                }
            };
            final int packIndex = getIconPackIndex();
            // A stored index past the end of the list becomes -1, which leaves no row checked.
            final int index = (packIndex >= items.size() ? -1 : packIndex);
            final AlertDialog iconPackDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.pref_theme_icon_pack))
                    .setSingleChoiceItems(adapter, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows 0 to 3 store fixed keys, so IconThemeLoader.loadIconPacks must
                            // put the four built-in packs first in that order. Later rows store
                            // the package name of the pack's application.
                            if (which == 0) {
                                AppUtils.setIconPackPref(activity, activity.getString(R.string.icon_theme_icon_pack_default_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else if (which == 1) {
                                AppUtils.setIconPackPref(activity, activity.getString(R.string.icon_theme_icon_pack_material_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else if (which == 2) {
                                AppUtils.setIconPackPref(activity, activity.getString(R.string.icon_theme_icon_pack_nougat_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else if (which == 3) {
                                AppUtils.setIconPackPref(activity, activity.getString(R.string.icon_theme_icon_pack_s_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                AppUtils.setIconPackPref(activity, ((IconThemeLoader.IconThemeEntry) iconPacks.get(which)).appInfo.packageName);
                                updateIconThemeSummaries(true);
                            }
                        }
                    }).create();
            iconPackDialog.show();
            return true;
        }
        if (preference.equals(iconShape)) {
            // Works like the pack dialog, over the three entries built in onCreate.
            final ArrayList<IconItem> items = toIconItems(iconShapes);
            ArrayAdapter<IconItem> adapter = new ArrayAdapter<IconItem>(this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, null, null, null);
                    tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                    return view;
                }
            };
            final int shapeIndex = getIconShapeIndex();
            final int index = (shapeIndex >= items.size() ? -1 : shapeIndex);
            final AlertDialog iconShapeDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.pref_theme_icon_shape))
                    .setSingleChoiceItems(adapter, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows 0 to 2 are default, circle and square, matching the order of
                            // iconShapes.
                            if (which == 0) {
                                AppUtils.setIconShapePref(activity, activity.getString(R.string.icon_theme_icon_shape_default_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else if (which == 1) {
                                AppUtils.setIconShapePref(activity, activity.getString(R.string.icon_theme_icon_shape_circle_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else if (which == 2) {
                                AppUtils.setIconShapePref(activity, activity.getString(R.string.icon_theme_icon_shape_square_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else {
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                                AppUtils.setIconShapePref(activity, ((IconThemeLoader.IconThemeEntry) iconShapes.get(which)).appInfo.packageName);
                            }
                        }
                    }).create();
            iconShapeDialog.show();
            return true;
        }
        if (preference.equals(iconLayoutStyle)) {
            // Works like the pack dialog, over the list from IconThemeLoader.loadLayoutStyles.
            final ArrayList<IconItem> items = toIconItems(iconLayoutStyles);
            ArrayAdapter<IconItem> adapter = new ArrayAdapter<IconItem>(this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, null, null, null);
                    tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                    return view;
                }
            };
            final int layoutIndex = getIconLayoutStyleIndex();
            final int index = (layoutIndex >= items.size() ? -1 : layoutIndex);
            final AlertDialog iconLayoutStyleDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.pref_theme_icon_layout_style))
                    .setSingleChoiceItems(adapter, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows 0 to 2 store the clipped, masked and orbital keys, so
                            // loadLayoutStyles must list those first in that order.
                            if (which == 0) {
                                AppUtils.setIconLayoutPref(activity, activity.getString(R.string.icon_theme_icon_layout_style_clipped_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else if (which == 1) {
                                AppUtils.setIconLayoutPref(activity, activity.getString(R.string.icon_theme_icon_layout_style_masked_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else if (which == 2) {
                                AppUtils.setIconLayoutPref(activity, activity.getString(R.string.icon_theme_icon_layout_style_orbital_key));
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                            } else {
                                updateIconThemeSummaries(true);
                                dialog.dismiss();
                                AppUtils.setIconLayoutPref(activity, ((IconThemeLoader.IconThemeEntry) iconLayoutStyles.get(which)).appInfo.packageName);
                            }
                        }
                    }).create();
            iconLayoutStyleDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Maps entries to label and icon pairs one-to-one, so dialog positions equal list positions.
     * Each element must be an IconThemeLoader.IconThemeEntry, or the cast throws.
     */
    private static ArrayList toIconItems(List entries) {
        ArrayList<IconItem> items = new ArrayList<IconItem>();
        for (int i = 0; i < entries.size(); i++) {
            IconThemeLoader.IconThemeEntry entry = (IconThemeLoader.IconThemeEntry) entries.get(i);
            items.add(new IconItem(entry.label, entry.icon));
        }
        return items;
    }

    /**
     * Scans every installed application with flags 0 and compares package names exactly. Any
     * failure of the lookup gives false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only when getPackageInfo returns. A missing package throws NameNotFoundException, which
     * becomes false.
     */
    private static boolean hasPackageInfo(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Joins the localized label and the installed versionName with a space. Returns an empty
     * string if this package's info cannot be read.
     */
    private String getVersionSummary() {
        try {
            return getString(R.string.pref_about_version) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Maps the stored layout key to a dialog row: the three fixed keys give 0, 1 and 2. Any other
     * value is matched against each entry's package name. The loop condition i >= 0 stays true, so
     * the loop ends only by a return or by the break taken on an exception, such as an entry
     * without application info. No match falls back to 1.
     */
    private int getIconLayoutStyleIndex() {
        String layoutStylePref = AppUtils.getIconStyle(activity);
        if (layoutStylePref.compareTo(activity.getString(R.string.icon_theme_icon_layout_style_clipped_key)) == 0) {
            return 0;
        } else if (layoutStylePref.compareTo(activity.getString(R.string.icon_theme_icon_layout_style_masked_key)) == 0) {
            return 1;
        } else if (layoutStylePref.compareTo(activity.getString(R.string.icon_theme_icon_layout_style_orbital_key)) == 0) {
            return 2;
        } else {
            for (int i = 0; i >= 0; i++) {
                try {
                    if (i < iconLayoutStyles.size()) {
                        if (((IconThemeLoader.IconThemeEntry) iconLayoutStyles.get(i)).appInfo.packageName.equals(layoutStylePref))
                            return i;
                    } else return 1;
                } catch (Exception e) {
                    break;
                }
            }
            return 1;
        }
    }

    /**
     * Same mapping for shapes: default, circle and square keys give 0 to 2. Any other value is
     * looked up by package name in iconShapes and falls back to 1.
     */
    private int getIconShapeIndex() {
        String shapePref = AppUtils.getIconShape(activity);
        if (shapePref.compareTo(activity.getString(R.string.icon_theme_icon_shape_default_key)) == 0) {
            return 0;
        } else if (shapePref.compareTo(activity.getString(R.string.icon_theme_icon_shape_circle_key)) == 0) {
            return 1;
        } else if (shapePref.compareTo(activity.getString(R.string.icon_theme_icon_shape_square_key)) == 0) {
            return 2;
        } else {
            for (int i = 0; i >= 0; i++) {
                try {
                    if (i < iconShapes.size()) {
                        if (((IconThemeLoader.IconThemeEntry) iconShapes.get(i)).appInfo.packageName.equals(shapePref))
                            return i;
                    } else return 1;
                } catch (Exception e) {
                    break;
                }
            }
            return 1;
        }
    }

    /**
     * Same mapping for icon packs, with four fixed keys at rows 0 to 3 and a fallback of 1.
     */
    private int getIconPackIndex() {
        String iconPackPref = AppUtils.getIconPackPref(activity);
        if (iconPackPref.compareTo(activity.getString(R.string.icon_theme_icon_pack_default_key)) == 0) {
            return 0;
        } else if (iconPackPref.compareTo(activity.getString(R.string.icon_theme_icon_pack_material_key)) == 0) {
            return 1;
        } else if (iconPackPref.compareTo(activity.getString(R.string.icon_theme_icon_pack_nougat_key)) == 0) {
            return 2;
        } else if (iconPackPref.compareTo(activity.getString(R.string.icon_theme_icon_pack_s_key)) == 0) {
            return 3;
        } else {
            for (int i = 0; i >= 0; i++) {
                try {
                    if (i < iconPacks.size()) {
                        if (((IconThemeLoader.IconThemeEntry) iconPacks.get(i)).appInfo.packageName.equals(iconPackPref))
                            return i;
                    } else return 1;
                } catch (Exception e) {
                    break;
                }
            }
            return 1; //Material
        }
    }

    /**
     * Builds an intent for the system Home settings screen. NEW_TASK lets a non-Activity context
     * start it.
     */
    public static Intent createHomeSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * True when the default HOME resolution's package matches the hard-coded package, ignoring
     * case. A null resolution, missing fields or an exception give false.
     */
    public static boolean isLauncherDefaultHome(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
                if (info.activityInfo.packageName.compareToIgnoreCase("com.ixsavan.android.kitkat.launcher3") == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static AlertDialog.Builder createWhatsNewDialog(final Context context, final Launcher launcher) {
        // Back cannot dismiss the dialog, but every path that closes it through a button or cancel
        // records that the what's-new notice was shown.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppUtils.setWhatsNewShown(context);
            }
        });
        dialogBuilder.setTitle(context.getString(R.string.settings_warning_title_for_whats_new)).setMessage(context.getString(R.string.settings_warning_description_for_whats_new)).setPositiveButton(context.getString(R.string.settings_title_short), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.setWhatsNewShown(context);
                // Opens this package's own handler for the application-preferences action.
                Intent intent = new Intent("android.intent.action.APPLICATION_PREFERENCES").setPackage(context.getPackageName());
                context.startActivity(intent);
            }
        }).setNegativeButton(context.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.setWhatsNewShown(context);
                try {
                    // With a launcher, an alternate-home setup resets LauncherAppState entirely;
                    // otherwise only the alternate-home flag is updated. Then the launcher
                    // recreates itself.
                    if (launcher != null) {
                        if (AppUtils.isAlternateHome(context)) {
                            LauncherAppState.reset();
                        } else
                            LauncherAppState.getInstance().setAlternateHome(AppUtils.isAlternateHome(context));
                        launcher.recreate();
                    } else throw new Exception();
                } catch (Exception e) {
                    LauncherAppState.reset();
                    Intent homeIntent = new Intent(context, Launcher.class);
                    homeIntent.setAction(Intent.ACTION_MAIN);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    context.startActivity(homeIntent);
                }
            }
        }).create();
        // The dialog built by create() is not kept; the caller receives the builder and shows it.
        return dialogBuilder;
    }

    public static boolean isPrimePurchased(final Context context) {
        // All three checks must pass: the package is listed, its package info can be read, and at
        // least one activity answers the custom prime action. && stops at the first failure, so
        // the later lookups run only when needed.
        return isPackageInstalled(context, "com.ixsavan.android.kitkat.launcher3.prime") && (hasPackageInfo(context, "com.ixsavan.android.kitkat.launcher3.prime") && context.getPackageManager().queryIntentActivities(new Intent("com.ixsavan.android.kitkat.launcher3.action.prime"), 0).size() > 0);
    }

    /**
     * Always marks a prompt as pending, and marks a restart only when restartFlag is true. Neither
     * flag is ever cleared here.
     */
    public static void setPromptFlag(Context context, boolean restartFlag) {
        AppUtils.setPromptPending(context, true);
        if (restartFlag)
            AppUtils.setRestartPending(context, true);
    }

    private void updateIconThemeSummaries(boolean reloadIcons) {
        // Dialog choices pass true to reload the theme and flag a restart. onResume passes false
        // to refresh the display only.
        if (reloadIcons) {
            AppUtils.reloadIconTheme(activity);
            setPromptFlag(activity, true);
        }
        LauncherAppState.getInstance().ensureLoaded();
        // The layout-style list is reloaded each time, so later dialogs use the current entries.
        iconLayoutStyles = IconThemeLoader.loadLayoutStyles(activity);
        // Only material and nougat, ignoring case, get their own icon and summary. Any other
        // stored pack shows the default summary.
        if (AppUtils.getIconPackPref(this).compareToIgnoreCase("material") == 0) {
            iconPack.setIcon(R.mipmap.ic_launcher_home_marshmallow);
            iconPack.setSummary(getString(R.string.icon_theme_icon_pack_material));
        } else if (AppUtils.getIconPackPref(this).compareToIgnoreCase("nougat") == 0) {
            iconPack.setIcon(R.mipmap.ic_launcher_home_nougat);
            iconPack.setSummary(getString(R.string.icon_theme_icon_pack_nougat));
        } else {
            try {
                // Uses the platform default app icon, with the transparent mipmap if setting it
                // throws.
                iconPack.setIcon(android.R.mipmap.sym_def_app_icon);
            } catch (Exception e) {
                iconPack.setIcon(R.mipmap.ic_transparent);
            }
            iconPack.setSummary(getString(R.string.icon_theme_icon_pack_default));
        }
        // The layout-style icon depends on both shape and style, for example circle with masked. A
        // style matching none of the three names keeps the previous icon and summary.
        if (AppUtils.getIconShape(this).compareToIgnoreCase("circle") == 0) {
            iconShape.setIcon(R.mipmap.ic_circle);
            iconShape.setSummary(getString(R.string.icon_theme_icon_shape_circle));
            if (AppUtils.getIconStyle(this).compareToIgnoreCase("clipped") == 0) {
                iconLayoutStyle.setIcon(R.drawable.shape_layout_style_circle_clipped);
                iconLayoutStyle.setSummary(getString(R.string.icon_theme_icon_layout_style_clipped));
            } else if (AppUtils.getIconStyle(this).compareToIgnoreCase("masked") == 0) {
                iconLayoutStyle.setIcon(R.drawable.shape_layout_style_circle_masked);
                iconLayoutStyle.setSummary(getString(R.string.icon_theme_icon_layout_style_masked));
            } else if (AppUtils.getIconStyle(this).compareToIgnoreCase("orbital") == 0) {
                iconLayoutStyle.setIcon(R.drawable.shape_layout_style_circle_orbital);
                iconLayoutStyle.setSummary(getString(R.string.icon_theme_icon_layout_style_orbital));
            }
        } else if (AppUtils.getIconShape(this).compareToIgnoreCase("square") == 0) {
            iconShape.setIcon(R.mipmap.ic_square);
            iconShape.setSummary(getString(R.string.icon_theme_icon_shape_square));
            if (AppUtils.getIconStyle(this).compareToIgnoreCase("clipped") == 0) {
                iconLayoutStyle.setIcon(R.drawable.shape_layout_style_square_clipped);
                iconLayoutStyle.setSummary(getString(R.string.icon_theme_icon_layout_style_clipped));
            } else if (AppUtils.getIconStyle(this).compareToIgnoreCase("masked") == 0) {
                iconLayoutStyle.setIcon(R.drawable.shape_layout_style_square_masked);
                iconLayoutStyle.setSummary(getString(R.string.icon_theme_icon_layout_style_masked));
            } else if (AppUtils.getIconStyle(this).compareToIgnoreCase("orbital") == 0) {
                iconLayoutStyle.setIcon(R.drawable.shape_layout_style_square_orbital);
                iconLayoutStyle.setSummary(getString(R.string.icon_theme_icon_layout_style_orbital));
            }
        } else {
            // Without a circle or square shape, layout style and normalization are disabled with
            // explanatory summaries. The early return skips the re-enabling lines after this
            // block.
            iconShape.setIcon(R.mipmap.ic_transparent);
            iconShape.setSummary(getString(R.string.icon_theme_icon_shape_default));
            iconLayoutStyle.setIcon(R.mipmap.ic_transparent);
            iconLayoutStyle.setEnabled(false);
            iconLayoutStyle.setSummary(getString(R.string.pref_theme_icon_layout_style_summary_disabled));
            iconNormalization.setEnabled(false);
            iconNormalization.setSummary(getString(R.string.pref_theme_icon_normalization_summary_disabled));
            return;
        }
        iconLayoutStyle.setEnabled(true);
        iconNormalization.setEnabled(true);
        iconNormalization.setSummary(getString(R.string.pref_theme_icon_normalization_summary));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so choices made in the drawer, folder and
        // app-picker screens appear without reloading the preferences.
        if (AppUtils.getDrawerStyle(this).compareTo(getString(R.string.settings_drawer_style_pull_up_value)) == 0) {
            drawerStyle.setIcon(R.drawable.drawer_style_pull_up);
            drawerStyle.setSummary(getString(R.string.settings_drawer_style_pull_up_entry));
        } else {
            drawerStyle.setIcon(R.drawable.drawer_style_button);
            drawerStyle.setSummary(getString(R.string.settings_drawer_style_button_entry));
        }
        if (AppUtils.getDrawerLayoutStyle(this).compareTo(getString(R.string.settings_drawer_layout_style_horizontal_paging_value)) == 0) {
            drawerLayoutStyle.setIcon(R.drawable.drawer_layout_style_kitkat_horizontal);
            drawerLayoutStyle.setSummary(getString(R.string.settings_drawer_layout_style_horizontal_paging_entry));
        } else {
            drawerLayoutStyle.setIcon(R.drawable.drawer_layout_style_vertical_scrolling);
            drawerLayoutStyle.setSummary(getString(R.string.settings_drawer_layout_style_vertical_fast_scrolling_entry));
        }
        if (AppUtils.getFolderStylePref(this).compareTo(getString(R.string.settings_folder_cross_stack_value)) == 0) {
            folderStyle.setIcon(R.drawable.folder_style_kitkat);
            folderStyle.setSummary(getString(R.string.settings_folder_cross_stack_entry));
        } else if (AppUtils.getFolderStylePref(this).compareTo(getString(R.string.settings_folder_linear_stack_value)) == 0) {
            folderStyle.setIcon(R.drawable.folder_style_material);
            folderStyle.setSummary(getString(R.string.settings_folder_linear_stack_entry));
        } else {
            folderStyle.setIcon(R.drawable.folder_style_nougat);
            folderStyle.setSummary(getString(R.string.settings_folder_clipped_circle_entry));
        }
        updateIconThemeSummaries(false);
        customIconSize.setEnabled(true);
        showSearchBar.setEnabled(true);
        hideApps.setEnabled(true);
        // The drawer transition applies only to the horizontal paging layout.
        if (AppUtils.getDrawerLayoutStyle(this).compareTo(getString(R.string.settings_drawer_layout_style_horizontal_paging_value)) == 0)
            drawerTransitionEffect.setEnabled(true);
        else drawerTransitionEffect.setEnabled(false);
        // Dependent search-bar options follow the stored search-bar setting. onPreferenceChange
        // handles live toggles; this handles the initial state.
        if (AppUtils.isSearchBarEnabled(this)) {
            searchBarStyle.setEnabled(true);
            searchBarIconStyle.setEnabled(true);
            searchBarAnimation.setEnabled(true);
            searchBarDynamicColor.setEnabled(true);
            showShortcutsOnSearchBar.setEnabled(true);
        } else {
            searchBarStyle.setEnabled(false);
            searchBarIconStyle.setEnabled(false);
            searchBarAnimation.setEnabled(false);
            searchBarDynamicColor.setEnabled(false);
            showShortcutsOnSearchBar.setEnabled(false);
        }
        if (AppUtils.isLocalShortcutsEnabled(this))
            localShortcutsColor.setEnabled(true);
        else localShortcutsColor.setEnabled(false);
        ListPreference systemBarStyleList = (ListPreference) systemBarStyle;
        ListPreference searchBarAnimationList = (ListPreference) searchBarAnimation;
        ListPreference searchBarStyleList = (ListPreference) searchBarStyle;
        ListPreference searchBarIconStyleList = (ListPreference) searchBarIconStyle;
        ListPreference transitionEffectList = (ListPreference) transitionEffect;
        ListPreference drawerTransitionEffectList = (ListPreference) drawerTransitionEffect;
        ListPreference swipeDownGestureList = (ListPreference) swipeDownGesture;
        ListPreference doubleTapGestureList = (ListPreference) doubleTapGesture;
        // The stored unlock flag is checked first. The package lookups in isPrimePurchased run
        // only when that flag is false.
        boolean isPrimePurchased = AppUtils.isPrimeUnlocked(this);
        if (!isPrimePurchased) {
            isPrimePurchased = isPrimePurchased(this);
        }

        if (isPrimePurchased) {
            buyPrime.setTitle(getString(R.string.pref_buy_prime_purchased));
            buyPrime.setSummary(getString(R.string.pref_buy_prime_summary_purchased));
        } else {
            try {
                // When the default locale's country code starts with "tr" in any letter case, the
                // purchased title and summary are shown even though no purchase was found. A null
                // locale leaves the title from the XML; an exception shows the buy text.
                Locale locale = Locale.getDefault();
                if (locale != null) {
                    String countryName = locale.getCountry();
                    if (countryName != null && (countryName.startsWith("tr") || countryName.startsWith("TR") || countryName.startsWith("Tr") || countryName.startsWith("tR"))) {
                        buyPrime.setTitle(getString(R.string.pref_buy_prime_purchased));
                        buyPrime.setSummary(getString(R.string.pref_buy_prime_summary_purchased));
                    } else {
                        buyPrime.setTitle(getString(R.string.pref_buy_prime));
                        buyPrime.setSummary(getString(R.string.pref_buy_prime_summary));
                    }
                }
            } catch (Exception e) {
                buyPrime.setTitle(getString(R.string.pref_buy_prime));
                buyPrime.setSummary(getString(R.string.pref_buy_prime_summary));
            }
        }
        // System bar styling is offered only from API 21. Older releases disable it with a fixed
        // summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemBarStyle.setEnabled(true);
            systemBarStyle.setSummary(systemBarStyleList.getEntry());
        } else {
            systemBarStyle.setEnabled(false);
            systemBarStyle.setSummary("Android 5.0+");
        }
        // ListPreference.getEntry gives the label of the stored value, so these summaries show the
        // current choice.
        searchBarAnimation.setSummary(searchBarAnimationList.getEntry());
        searchBarStyle.setSummary(searchBarStyleList.getEntry());
        searchBarIconStyle.setSummary(searchBarIconStyleList.getEntry());
        transitionEffect.setSummary(transitionEffectList.getEntry());
        drawerTransitionEffect.setSummary(drawerTransitionEffectList.getEntry());
        // For "launch_app", the summary shows the app name that SelectLauncherAppActivity stored
        // instead of the list label.
        if (swipeDownGestureList.getValue().equals("launch_app")) {
            swipeDownGesture.setSummary("Launch App : " + AppUtils.getSwipeDownAppName(activity));
        } else swipeDownGesture.setSummary(swipeDownGestureList.getEntry());
        if (doubleTapGestureList.getValue().equals("launch_app")) {
            doubleTapGesture.setSummary("Launch App : " + AppUtils.getDoubleTapAppName(activity));
        } else doubleTapGesture.setSummary(doubleTapGestureList.getEntry());
        packageManager = activity.getPackageManager();
    }

    /**
     * Label and icon pair for the chooser dialogs. toString returns the label because ArrayAdapter
     * uses it for the row text, while the icon is drawn by the adapters' getView overrides.
     */
    public static final class IconItem {
        public final String label;
        public final Drawable icon;

        public IconItem(String label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }

        @Override
        public final String toString() {
            return label;
        }
    }
}
