/*
 * Receives the three choices of DefaultLauncherDialog, one method per button.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

/**
 * What the buttons of DefaultLauncherDialog do: choose the default home, open the launcher, or
 * skip the question.
 */
public interface DefaultLauncherCallback {

    void onChooseHome();

    void onOpenLauncher();

    void onSkip();
}
