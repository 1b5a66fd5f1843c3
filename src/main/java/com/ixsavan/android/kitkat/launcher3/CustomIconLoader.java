/*
 * Looks up an app's icon in a third-party icon pack. It reads the pack's package name from the
 * settings, opens that package's resources and walks the pack's appfilter XML until an item's
 * component attribute matches the wanted component. The drawable that item names is then resolved
 * within the pack and loaded at the requested density.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Finds the icon that the icon pack chosen in Settings has for a component. An installed pack
 * maps components to its drawables in its res/xml/appfilter.xml; the built-in pack names carry
 * no icons of their own.
 */
public final class CustomIconLoader {

    private CustomIconLoader() {
    }

    /**
     * @return the pack's icon for the component at the given density, or null when the pack is a
     * built-in name, is not installed or has no icon for it
     */
    public static Drawable getIcon(Context context, ComponentName component, int iconDpi) {
        String iconPack = AppUtils.getIconPackPref(context);
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(iconPack);
            int filterId = res.getIdentifier("appfilter", "xml", iconPack);
            // Zero means the pack has no appfilter XML resource.
            if (filterId == 0) {
                return null;
            }
            // Packs name components as ComponentInfo{package/class}: for
            // com.example/com.example.Main the attribute must equal
            // ComponentInfo{com.example/com.example.Main} exactly, and the first exact match wins.
            String wanted = "ComponentInfo{" + component.flattenToString() + "}";
            XmlPullParser parser = res.getXml(filterId);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())
                        && wanted.equals(parser.getAttributeValue(null, "component"))) {
                    int drawableId = res.getIdentifier(parser.getAttributeValue(null, "drawable"), "drawable", iconPack);
                    return drawableId == 0 ? null : res.getDrawableForDensity(drawableId, iconDpi);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
