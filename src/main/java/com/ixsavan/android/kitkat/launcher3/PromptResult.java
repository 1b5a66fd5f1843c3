/*
 * Integer codes for the rate prompt outcome, the kind of value that AppUtils.setRatePromptResult()
 * stores.
 */
package com.ixsavan.android.kitkat.launcher3;

/**
 * Outcomes of the rate prompt check in SettingsActivity.shouldShowRatePrompt.
 */
public final class PromptResult {
    public static final int SHOW = 1;
    public static final int WAIT = 2;

    private PromptResult() {
    }
}
