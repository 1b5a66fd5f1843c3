/*
 * Holds the push sender id as a compile-time constant; the private constructor keeps the class
 * from being instantiated.
 */
package com.ixsavan.android.kitkat.launcher3;

/**
 * Configuration constants of the launcher.
 */
public final class AppConstants {
    /** Sender id (project number) the push registration is requested for. */
    public static final String SENDER_ID = "000000000000";

    private AppConstants() {
    }
}
