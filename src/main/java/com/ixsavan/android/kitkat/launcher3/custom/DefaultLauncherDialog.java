/*
 * Shows a non-cancelable question about the default home as an AlertDialog built from the values
 * that init() passes in, and routes each button to a DefaultLauncherCallback method. The caller
 * must call init() after newInstance() and before showing the fragment. None of these values go
 * into the saved state, so a fragment the system recreates has a null callback and removes itself
 * in onCreate().
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks the user to make this app the default home. It shows an icon, a title, a message and up
 * to three buttons: positive chooses the home, negative skips, neutral opens the launcher.
 */
public class DefaultLauncherDialog extends DialogFragment {

    private DefaultLauncherCallback callback;
    /**
     * How many buttons are shown, in the order positive, negative, neutral.
     */
    private int buttonCount;
    private int iconRes;
    private String title, message, positive, negative, neutral;

    /**
     * Returns an empty fragment; it has nothing to show until init() fills it.
     */
    public static DefaultLauncherDialog newInstance() {
        return new DefaultLauncherDialog();
    }

    /**
     * Texts past buttonCount are never read: with buttonCount 2 the neutral text is ignored, and
     * with 0 no button is shown.
     */
    public void init(DefaultLauncherCallback callback, int buttonCount, int iconRes, String title,
            String message, String positive, String negative, String neutral) {
        this.callback = callback;
        this.buttonCount = buttonCount;
        this.iconRes = iconRes;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
        this.neutral = neutral;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after a configuration change without what init gave it: the activity shows a
        // fresh one, so this one goes without a dialog.
        if (callback == null) {
            // Turning off dialog mode first keeps onCreateDialog from running with the empty
            // fields.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the buttons close it, so the screen behind it always moves on.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(iconRes).setTitle(title).setMessage(message);
        // Each higher count adds the next button, so counts 1, 2 and 3 give positive only, then
        // positive and negative, then all three.
        if (buttonCount >= 1) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onChooseHome();
                }
            });
        }
        if (buttonCount >= 2) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onSkip();
                }
            });
        }
        if (buttonCount >= 3) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onOpenLauncher();
                }
            });
        }
        // AlertDialog dismisses itself after a button's listener runs, so the callbacks need not
        // close it.
        return builder.create();
    }
}
