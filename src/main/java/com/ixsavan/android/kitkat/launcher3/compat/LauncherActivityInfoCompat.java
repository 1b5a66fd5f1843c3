/*
 * Wraps a ResolveInfo of a launchable activity together with the package manager that resolved it,
 * and hands out its component name, label and icon. Each getter asks afresh, so nothing is cached
 * between calls.
 */
package com.ixsavan.android.kitkat.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * A launchable activity, as the package manager resolves it for MAIN/LAUNCHER.
 */
public class LauncherActivityInfoCompat {

    private final PackageManager packageManager;
    private final ResolveInfo resolveInfo;
    private final ActivityInfo activityInfo;

    public LauncherActivityInfoCompat(Context context, ResolveInfo resolveInfo) {
        this.packageManager = context.getPackageManager();
        this.resolveInfo = resolveInfo;
        this.activityInfo = resolveInfo.activityInfo;
    }

    public ComponentName getComponentName() {
        // Builds a new ComponentName on each call from the package and activity class names;
        // Launcher sets it on the launch intent.
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }

    public CharSequence getLabel() {
        return resolveInfo.loadLabel(packageManager);
    }

    /**
     * The activity's icon at the given density, or the icon the package manager gives when it
     * has none for that density.
     */
    public Drawable getIcon(int density) {
        int iconRes = resolveInfo.getIconResource();
        // A density of zero or a missing icon resource goes straight to the default loader below.
        if (density != 0 && iconRes != 0) {
            try {
                Drawable icon = packageManager.getResourcesForApplication(activityInfo.applicationInfo)
                        .getDrawableForDensity(iconRes, density);
                if (icon != null) {
                    return icon;
                }
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            }
        }
        return resolveInfo.loadIcon(packageManager);
    }
}
