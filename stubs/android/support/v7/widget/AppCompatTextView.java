/*
 * Stand-in for the support-library class android.support.v7.widget.AppCompatTextView. The real
 * one comes only in the appcompat-v7 AAR, whose resources, R classes and a dozen support AARs
 * the build would have to merge for its one caller, custom.TimeText, which no layout uses. Only
 * the constructors the app calls are here.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView.
 */
public class AppCompatTextView extends TextView {

    /**
     * Goes straight to TextView, without the support class's background tint and text helpers.
     */
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
