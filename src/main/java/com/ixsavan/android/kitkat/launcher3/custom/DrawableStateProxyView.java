package com.ixsavan.android.kitkat.launcher3.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsavan.android.kitkat.launcher3.R;

/**
 * Layout which propagates its pressed and hovered states to a target view.
 */
public class DrawableStateProxyView extends LinearLayout {

    private int targetViewId;
    private View targetView;

    public DrawableStateProxyView(Context context) {
        this(context, null);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawableStateProxyView,
                defStyle, 0);

        // ID of the view that receives this view's states.
        targetViewId = array.getResourceId(R.styleable.DrawableStateProxyView_stateHandlerId, View.NO_ID);

        array.recycle();

        // Not focusable, so focus goes to the children rather than to this proxy layout.
        setFocusable(false);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover events are not consumed here.
        return false;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // If first pass, locate the target.
        if (targetView == null) {
            // The target is looked up inside the parent, not this view, so it can be a sibling.
            // The result is cached after the first hit. While it is not found, the lookup repeats
            // on every state change.
            targetView = ((View) getParent()).findViewById(targetViewId);
        }

        if (targetView != null) {
            // Only the pressed and hovered states are mirrored; focus, selection and other states
            // stay on the target.
            targetView.setPressed(isPressed());
            targetView.setHovered(isHovered());
        }
    }
}
