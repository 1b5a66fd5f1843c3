/*
 * Feeds notification-state accessibility events to StatusBarNotificationAccessibilityService and
 * checks what reaches the status view and the broadcast stream. The first test starts
 * StatusBarService and attaches its StatusView, then routes a caught notification through the main
 * looper. It expects the notification shown as "package: text" once the view is expanded, and gone
 * after a later show and showS cycle. The second test checks that styled text is broadcast as its
 * plain characters in the extra_message extra.
 */
package com.ixsavan.android.kitkat.launcher3;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.accessibility.AccessibilityEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusBarNotificationAccessibilityServiceTest {

    @Test
    public void caughtNotificationShowsInStatusViewUntilCleared() {
        Robolectric.buildService(StatusBarService.class).create();
        // Advances the main looper 7 s so the service's posted work from create has run before the
        // first broadcast.
        StatusBarServiceTest.idle(7000);
        StatusBarServiceTest.send("show");
        StatusView sv = StatusBarServiceTest.find(StatusView.class);

        AccessibilityEvent event = AccessibilityEvent.obtain(
                AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        // The event carries a Notification as its parcelable data, plus the package name and text
        // that the view later joins as "com.example.mail: 2 new messages".
        event.setParcelableData(new Notification());
        event.getText().add("2 new messages");
        Robolectric.buildService(StatusBarNotificationAccessibilityService.class).create().get()
                .onAccessibilityEvent(event);
        // Delivers the broadcast the service sent, so the view holds the notification before it is
        // expanded.
        StatusBarServiceTest.idle(0);

        // showS expands the view, then the service's clearNotifications drops what it showed.
        StatusBarServiceTest.send("showS");
        assertEquals("com.example.mail: 2 new messages", sv.notifications.getText().toString());
        // After 3 s the view is shown and expanded again; the empty text shows the notification
        // was displayed only once.
        StatusBarServiceTest.idle(3000);
        StatusBarServiceTest.send("show");
        StatusBarServiceTest.send("showS");
        assertEquals("", sv.notifications.getText().toString());
    }

    @Test
    public void styledNotificationTextIsBroadcastAsItsText() {
        AccessibilityEvent event = AccessibilityEvent.obtain(
                AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        event.setParcelableData(new Notification());
        SpannableString text = new SpannableString("2 new messages");
        // Bold covers only the first character. The broadcast must drop the span and keep the same
        // 14 characters.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        event.getText().add(text);
        Robolectric.buildService(StatusBarNotificationAccessibilityService.class).create().get()
                .onAccessibilityEvent(event);
        // Reads the last recorded broadcast, the one this event produced.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("2 new messages", sent.get(sent.size() - 1).getStringExtra("extra_message"));
    }
}
