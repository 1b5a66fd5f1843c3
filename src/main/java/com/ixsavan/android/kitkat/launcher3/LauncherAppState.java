/*
 * Keeps the process-wide launcher state as a lazily built singleton over the application context,
 * which setApplicationContext() must set before the first getInstance(). reset() drops the
 * instance, so the next access rebuilds the themer and an empty model from the stored settings.
 * reloadIconThemer() swaps only the themer and marks the model for reloading.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.content.Context;

/**
 * The one instance that holds the application context, the model and the current IconThemer.
 */
public class LauncherAppState {

    /**
     * Survives reset(), so a rebuilt instance reuses it.
     */
    private static Context sContext;
    private static LauncherAppState sInstance;

    private final Context context;
    private final LauncherModel model;
    private IconThemer iconThemer;
    private boolean alternateHome;

    private LauncherAppState(Context context) {
        this.context = context;
        // The themer is created before the model, so no load can find it missing.
        iconThemer = IconThemer.create(null, context);
        model = new LauncherModel(this);
    }

    /**
     * Called once the process starts; the state of an earlier application is dropped.
     */
    static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
        reset();
    }

    public static synchronized LauncherAppState getInstance() {
        if (sInstance == null) {
            // If setApplicationContext() has not run yet, sContext is still null here and the new
            // instance holds no context.
            sInstance = new LauncherAppState(sContext);
        }
        return sInstance;
    }

    /**
     * Drops the instance, so that the next getInstance() builds a fresh one.
     */
    public static synchronized void reset() {
        sInstance = null;
    }

    public Context getContext() {
        return context;
    }

    public LauncherModel getModel() {
        return model;
    }

    public IconThemer getIconThemer() {
        return iconThemer;
    }

    public void ensureLoaded() {
        model.getApps();
    }

    public void setAlternateHome(boolean alternateHome) {
        this.alternateHome = alternateHome;
    }

    void reloadIconThemer() {
        // The model loads lazily, so clearing it here makes the next getApps() theme every icon
        // with the new themer.
        iconThemer = IconThemer.create(null, context);
        model.forceReload();
    }
}
