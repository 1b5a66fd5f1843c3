/*
 * Checks that DrawableStateProxyView copies its pressed state onto the sibling named by its
 * stateHandlerId attribute. Both views sit in one FrameLayout, with the target added after the
 * proxy. The state is set only once both are attached, and the release must clear the target as
 * well as the press setting it.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import com.ixsavan.android.kitkat.launcher3.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableStateProxyViewTest {

    @Test
    public void pressedAndReleasedMirrorOntoTheTargetSibling() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        DrawableStateProxyView proxy = new DrawableStateProxyView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.stateHandlerId, "@id/widget").build());
        View target = new View(app);
        target.setId(R.id.widget);
        parent.addView(proxy);
        parent.addView(target);

        proxy.setPressed(true);
        assertTrue(target.isPressed());
        proxy.setPressed(false);
        assertFalse(target.isPressed());
    }
}
