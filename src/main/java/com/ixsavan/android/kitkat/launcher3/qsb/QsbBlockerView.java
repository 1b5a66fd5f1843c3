/*
 * Draws a white overlay over its whole area, and the overlay's opacity follows the workspace
 * state. When attached, it registers itself as a workspace state listener and applies the current
 * state at once, so the overlay is correct before any change arrives. updateOverlayAlpha picks the
 * target alpha from the state. It then either sets that alpha directly and redraws, or adds an
 * alpha animator on the paint to the caller's animation set and redraws on every frame.
 */
package com.ixsavan.android.kitkat.launcher3.qsb;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.ShortcutSupport;
import com.ixsavan.android.kitkat.launcher3.Workspace;

public class QsbBlockerView extends View implements Workspace.StateListener {

    private final Paint overlayPaint;

    public QsbBlockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.WHITE);
        // Starts fully transparent, so nothing shows until a state sets an alpha.
        overlayPaint.setAlpha(0);
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Workspace workspace = Launcher.fromContext(getContext()).getWorkspace();
        workspace.addStateListener(this);
        updateOverlayAlpha(workspace.getState(), null);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        // drawPaint fills the whole clip with the paint, so the paint's alpha alone decides how
        // visible the overlay is.
        canvas.drawPaint(overlayPaint);
    }

    @Override // com.ixsavan.android.kitkat.launcher3.Workspace.StateListener
    public final void updateOverlayAlpha(Workspace.State state, AnimatorSet animation) {
        int alpha;
        switch (state) {
            case SPRING_LOADED:
            case OVERVIEW:
            case OVERVIEW_HIDDEN:
                // Alpha 100 out of 255 gives roughly 39% white in these three states; every other
                // state clears it to 0.
                alpha = 100;
                break;
            default:
                alpha = 0;
                break;
        }
        if (animation == null) {
            overlayPaint.setAlpha(alpha);
            invalidate();
        } else if (ShortcutSupport.ATLEAST_LOLLIPOP) {
            // Animates from the paint's current alpha to the target through Paint.setAlpha. The
            // paint does not redraw the view by itself, so the listener invalidates the view on
            // each frame.
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(overlayPaint, "alpha", alpha);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    invalidate();
                }
            });
            animation.play(alphaAnim);
        } else {
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(overlayPaint, "alpha", alpha);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    invalidate();
                }
            });
            animation.play(alphaAnim);
        }
    }
}
