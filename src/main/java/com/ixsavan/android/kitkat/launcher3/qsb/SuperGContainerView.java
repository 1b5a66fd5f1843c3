/*
 * A FrameLayout that registers as a shared-preference change listener and a click listener, and
 * holds a window focus observer in a field. Each of these callbacks has an empty body, so the view
 * lays out its children like a plain FrameLayout.
 */
package com.ixsavan.android.kitkat.launcher3.qsb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowId;
import android.widget.FrameLayout;

public class SuperGContainerView extends FrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private static String textAssistAction;
    private static String voiceAssistAction;
    /**
     * Static, so one Rect is shared by all instances.
     */
    private static final Rect mRect;
    private int state = 0;
    private final WindowId.FocusObserver focusObserver = new WindowId.FocusObserver() {
        @Override // android.view.WindowId.FocusObserver
        public final void onFocusGained(WindowId token) {
        }

        @Override // android.view.WindowId.FocusObserver
        public final void onFocusLost(WindowId token) {
        }
    };

    static {
        // Both action strings are set once here and shared by every instance.
        textAssistAction = "com.google.android.googlequicksearchbox.TEXT_ASSIST";
        voiceAssistAction = "android.intent.action.VOICE_ASSIST";
        mRect = new Rect();
    }

    public SuperGContainerView(Context context, AttributeSet attrs) {
        // Passes 0 as defStyle, so no default style attribute is applied.
        this(context, attrs, 0);
    }

    public SuperGContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
