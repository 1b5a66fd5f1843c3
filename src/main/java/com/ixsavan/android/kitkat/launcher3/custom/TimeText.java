/*
 * A text view built on AppCompatTextView that offers the two XML-inflation constructors. It also
 * holds one static TickListener instance, shared by all TimeText views, that carries a one-element
 * argument array and a StringBuilder.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TimeText extends AppCompatTextView {
    public TimeText(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public TimeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A single instance is shared by every TimeText. Its fields cannot be reached through the
     * TickListener type, which declares no members.
     */
    public static final TickListener scratch = new TickListener() {
    	final Object[] args = new Object[1];
    	final StringBuilder builder = new StringBuilder();
	};

	public static interface TickListener { }
}
