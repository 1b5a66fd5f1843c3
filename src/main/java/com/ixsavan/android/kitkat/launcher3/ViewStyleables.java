package com.ixsavan.android.kitkat.launcher3;

/**
 * Styleable attribute arrays of the app's custom views, matching res/values/attrs.xml.
 */
public final class ViewStyleables {

    private ViewStyleables() {
    }

    public static final class Styleable {
        /** Index 0: stateHandlerId, the id of the view that mirrors the proxy's states. */
        public static final int[] DrawableStateProxyView = { R.attr.stateHandlerId };
    }
}
