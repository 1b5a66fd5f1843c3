/*
 * Tests SettingsActivity.openHomeChooser on a device whose system resolver cannot be started.
 * NoResolverContext throws as Android does for the blocked intents and records every other start,
 * together with FakeHomeActivity's enabled state at that moment. With the app details page
 * available, the chooser opens it for this package, returns false and leaves FakeHomeActivity
 * untouched. Without it, the chooser enables FakeHomeActivity, starts a MAIN intent, returns true
 * and then disables it again.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixsavan.android.kitkat.launcher3.custom.FakeHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeChooserTest {

    /**
     * A device without the system resolver: starting it fails as Android fails it. The details
     * page fails too unless detailsOpen; each start is noted with FakeHomeActivity's state then.
     */
    static final class NoResolverContext extends ContextWrapper {
        final List<String> started = new ArrayList<>();
        final boolean detailsOpen;

        NoResolverContext(boolean detailsOpen) {
            super(RuntimeEnvironment.getApplication());
            this.detailsOpen = detailsOpen;
        }

        @Override
        public void startActivity(Intent intent) {
            // Because && binds tighter than ||, this throws for any explicit component in the
            // "android" package, or for the details action when detailsOpen is false.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("android")
                    || intent.getAction().equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) && !detailsOpen) {
                throw new ActivityNotFoundException(intent.toString());
            }
            // The component state is read at the moment of the start, so the record shows whether
            // FakeHomeActivity was enabled while the intent was sent, not afterwards.
            started.add(intent.getAction() + " " + intent.getData() + " fakeHome=" + getPackageManager()
                    .getComponentEnabledSetting(new ComponentName(this, FakeHomeActivity.class)));
        }
    }

    @Test
    public void withoutResolverOpensDefaultHomeDetails() {
        NoResolverContext context = new NoResolverContext(true);
        assertFalse(SettingsActivity.openHomeChooser(context));
        // The details intent carries the data "package:" plus this app's package, and
        // FakeHomeActivity is still in its default state.
        assertEquals(List.of(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + context.getPackageName()
                + " fakeHome=" + PackageManager.COMPONENT_ENABLED_STATE_DEFAULT), context.started);
    }

    @Test
    public void withoutResolverOrDetailsStartsHomeWithFakeHomeEnabledThenDisablesIt() {
        NoResolverContext context = new NoResolverContext(false);
        assertTrue(SettingsActivity.openHomeChooser(context));
        // The MAIN intent has no data, so it is recorded as "null", and it was sent while
        // FakeHomeActivity was enabled.
        assertEquals(List.of(Intent.ACTION_MAIN + " null fakeHome=" + PackageManager.COMPONENT_ENABLED_STATE_ENABLED), context.started);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, FakeHomeActivity.class)));
    }
}
