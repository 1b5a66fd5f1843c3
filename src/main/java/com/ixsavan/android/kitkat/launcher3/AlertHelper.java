/*
 * Gives the status bar an alarm beep: alert() starts a tone generator on the alarm stream at full
 * volume and posts the generator's release to the main thread once the beep's time has run.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Alerts of the status bar: show() is the hook where log lines stood, alert() beeps at time-up.
 */
public final class AlertHelper {

    /**
     * Serves as both the tone length and the delay before release, in milliseconds, so the
     * generator is freed just as the beep ends.
     */
    private static final int BEEP_MS = 500;

    private AlertHelper() {
    }

    /** Has nothing to show. */
    public static void show() {
    }

    /** Plays a short beep on the alarm stream and releases the generator once it has ended. */
    public static void alert() {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        // Posting to the main looper lets the release run later whatever thread called alert().
        new Handler(Looper.getMainLooper()).postDelayed(tone::release, BEEP_MS);
    }
}
