/*
 * Builds the home screen's app list on demand. loadApps() queries the package manager for
 * MAIN/LAUNCHER activities, drops packages on the hidden list and the prime package, sorts the
 * rest by label and wraps each with an icon from the state's current IconThemer. getApps() caches
 * the result until forceReload() clears it, and both are synchronized, so a reload cannot
 * interleave with a load. Every caller gets the same list object.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.ixsavan.android.kitkat.launcher3.compat.LauncherActivityInfoCompat;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The launchable apps that the home screen shows, sorted by label, hidden ones and the prime
 * package left out, each with its icon themed by the current IconThemer. Loaded on first access
 * and again after forceReload().
 */
public class LauncherModel {

    private final LauncherAppState app;
    /**
     * Null means the list is not loaded, and the next getApps() rebuilds it.
     */
    private List<AppItem> apps;

    LauncherModel(LauncherAppState app) {
        this.app = app;
    }

    public synchronized List<AppItem> getApps() {
        if (apps == null) {
            apps = loadApps();
        }
        return apps;
    }

    public synchronized void forceReload() {
        apps = null;
    }

    private List<AppItem> loadApps() {
        Context context = app.getContext();
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, 0);
        // The hidden list holds package names, so hiding com.a leaves out every launchable
        // activity of com.a.
        List hiddenApps = AppUtils.getHiddenApps(context);
        List<ResolveInfo> shown = new ArrayList<>();
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            if (!hiddenApps.contains(packageName)
                    && !packageName.equals("com.ixsavan.android.kitkat.launcher3.prime")) {
                shown.add(info);
            }
        }
        // Sorting the ResolveInfo list before wrapping keeps the items in label order.
        Collections.sort(shown, new ResolveInfoComparator(packageManager));

        // Icons are fetched at the density the system gives for large launcher icons.
        int iconDpi = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();
        List<AppItem> items = new ArrayList<>();
        for (ResolveInfo info : shown) {
            LauncherActivityInfoCompat activityInfo = new LauncherActivityInfoCompat(context, info);
            items.add(new AppItem(activityInfo,
                    app.getIconThemer().getIcon(activityInfo, context.getResources(), iconDpi)));
        }
        return items;
    }

    /**
     * An app as the home screen shows it: its activity, label and themed icon.
     */
    public static final class AppItem {
        public final LauncherActivityInfoCompat info;
        public final Drawable icon;

        AppItem(LauncherActivityInfoCompat info, Drawable icon) {
            this.info = info;
            this.icon = icon;
        }

        @Override
        public String toString() {
            // ArrayAdapter uses this as each cell's text; the label is loaded from the package
            // manager on every call.
            return info.getLabel().toString();
        }
    }

    /**
     * Orders ResolveInfo by label.
     */
    public static class ResolveInfoComparator implements Comparator<ResolveInfo> {
        private final PackageManager packageManager;
        private final Collator collator = Collator.getInstance();

        public ResolveInfoComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public int compare(ResolveInfo a, ResolveInfo b) {
            // Collator orders by the default locale, so apple comes before Banana, unlike
            // String.compareTo, which puts uppercase B before lowercase a. Each comparison loads
            // both labels again.
            return collator.compare(a.loadLabel(packageManager).toString(),
                    b.loadLabel(packageManager).toString());
        }
    }
}
