/*
 * Builds the entries of the Settings pickers for icon pack and icon layout style as IconThemeEntry
 * objects, each with an id, an icon and a label. Pack ids equal their list positions: the four
 * built-in packs come first, then one entry per activity that answers the icon-pack action, in the
 * package manager's order. Layout styles come in a fixed order, and their pictures follow the
 * stored icon shape, square or otherwise circle.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices that the Settings icon pack and icon layout style dialogs list.
 */
public final class IconThemeLoader {

    /**
     * The action that icon-pack apps answer to.
     */
    private static final String ICON_PACK_ACTION = "org.adw.launcher.THEMES";

    private IconThemeLoader() {
    }

    /**
     * The built-in packs at positions 0 to 3 (default, material, nougat, s), then the icon-pack
     * apps installed on the device.
     */
    public static List loadIconPacks(Context context) {
        // Built-in entries carry this app's ApplicationInfo and installed packs carry their own,
        // so appInfo tells where a pack comes from.
        ApplicationInfo appInfo = context.getApplicationInfo();
        List<IconThemeEntry> packs = new ArrayList<>();
        // The default and the fourth built-in pack share the platform's default app icon as their
        // picture.
        packs.add(new IconThemeEntry(appInfo, 0, context.getResources().getDrawable(android.R.mipmap.sym_def_app_icon),
                context.getString(R.string.icon_theme_icon_pack_default)));
        packs.add(new IconThemeEntry(appInfo, 1, context.getResources().getDrawable(R.mipmap.ic_launcher_home_marshmallow),
                context.getString(R.string.icon_theme_icon_pack_material)));
        packs.add(new IconThemeEntry(appInfo, 2, context.getResources().getDrawable(R.mipmap.ic_launcher_home_nougat),
                context.getString(R.string.icon_theme_icon_pack_nougat)));
        packs.add(new IconThemeEntry(appInfo, 3, context.getResources().getDrawable(android.R.mipmap.sym_def_app_icon),
                context.getString(R.string.icon_theme_icon_pack_s)));
        PackageManager packageManager = context.getPackageManager();
        // The query returns one ResolveInfo per matching activity, so an app that declares the
        // action on two activities appears twice.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(new Intent(ICON_PACK_ACTION), 0);
        for (ResolveInfo info : infos) {
            ApplicationInfo packInfo = info.activityInfo.applicationInfo;
            // packs.size() before the add is the new entry's position: the first installed pack
            // gets id 4 and the next gets 5.
            packs.add(new IconThemeEntry(packInfo, packs.size(), packInfo.loadIcon(packageManager),
                    packInfo.loadLabel(packageManager).toString()));
        }
        return packs;
    }

    /**
     * Clipped, masked and orbital, each with its picture for the current shape.
     */
    public static List loadLayoutStyles(Context context) {
        // A case-insensitive match against the square key; any other stored shape picks the circle
        // pictures.
        boolean square = AppUtils.getIconShape(context)
                .compareToIgnoreCase(context.getString(R.string.icon_theme_icon_shape_square_key)) == 0;
        // icons and labels are parallel arrays in the order clipped, masked, orbital; the loop
        // runs over icons, so both must keep the same length.
        int[] icons = square
                ? new int[] { R.drawable.shape_layout_style_square_clipped, R.drawable.shape_layout_style_square_masked, R.drawable.shape_layout_style_square_orbital }
                : new int[] { R.drawable.shape_layout_style_circle_clipped, R.drawable.shape_layout_style_circle_masked, R.drawable.shape_layout_style_circle_orbital };
        int[] labels = { R.string.icon_theme_icon_layout_style_clipped, R.string.icon_theme_icon_layout_style_masked, R.string.icon_theme_icon_layout_style_orbital };
        ApplicationInfo appInfo = context.getApplicationInfo();
        List<IconThemeEntry> styles = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            // The id is the index, from 0 for clipped to 2 for orbital.
            styles.add(new IconThemeEntry(appInfo, i, context.getResources().getDrawable(icons[i]), context.getString(labels[i])));
        }
        return styles;
    }

    /**
     * One row of a picker: its id, the ApplicationInfo it belongs to, and the picture and text
     * shown; all fields are fixed at construction.
     */
    public static final class IconThemeEntry {
        public final ApplicationInfo appInfo;
        public final int id;
        public final Drawable icon;
        public final String label;

        public IconThemeEntry(ApplicationInfo appInfo, int id, Drawable icon, String label) {
            this.appInfo = appInfo;
            this.id = id;
            this.icon = icon;
            this.label = label;
        }
    }
}
