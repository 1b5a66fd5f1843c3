/*
 * Runs before any activity of the process and passes the application context to LauncherAppState,
 * which also drops any instance left from before.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.app.Application;

/**
 * Hands LauncherAppState the application context at start, so that Settings and Hide apps can
 * open before Launcher ever has.
 */
public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LauncherAppState.setApplicationContext(this);
    }
}
