/*
 * Draws the status bar's window contents: a black vertical layout with a time line and a
 * notification list, kept collapsed to a strip until refresh(). While attached it listens for two
 * broadcasts: CATCH_NOTIFICATION appends a package-and-message line, and CLEAR_NOTIFICATIONS
 * empties the list. New lines reach the screen only at the next refresh(), since the receiver
 * changes the list and not the text views.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The status view that StatusBarService keeps as a system window: a thin strip when collapsed;
 * expanded, the time and the notifications caught since the last clearNotifications broadcast.
 */
public class StatusView extends LinearLayout {

    /**
     * The action names the receiver filters on; senders must use these exact strings.
     */
    static final String CATCH_NOTIFICATION =
            "com.ixsavan.android.kitkat.launcher3.accessibility.CATCH_NOTIFICATION";
    static final String CLEAR_NOTIFICATIONS = "com.ixsavan.android.kitkat.launcher3.clearNotifications";

    private static final int STRIP_DP = 4;
    private static final int PADDING_DP = 8;

    final TextView time;
    final TextView notifications;
    /** One "package: message" line per caught notification. */
    private final List<String> caught = new ArrayList<>();

    /**
     * Registered without a handler, so onReceive runs on the main thread, the same thread the
     * views work on.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CATCH_NOTIFICATION.equals(intent.getAction())) {
                // Missing extras join as the text null; a message with no package, for example,
                // reads null: Hello.
                caught.add(intent.getStringExtra("extra_package") + ": "
                        + intent.getStringExtra("extra_message"));
            } else {
                caught.clear();
            }
        }
    };

    public StatusView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        // At density 2.0 the strip is 8 px tall and the padding is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(STRIP_DP * density));
        int padding = Math.round(PADDING_DP * density);
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        time.setPadding(padding, 0, padding, 0);
        notifications = new TextView(context);
        notifications.setTextColor(Color.LTGRAY);
        notifications.setPadding(padding, 0, padding, padding);
        addView(time);
        addView(notifications);
        // Starts collapsed, so a fresh view is only the strip until refresh().
        collapse();
    }

    /** Shows the current time and the caught notifications at full height. */
    public void refresh() {
        time.setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
        // Each caught line gets its own row, oldest first; an empty list leaves the text blank.
        notifications.setText(TextUtils.join("\n", caught));
        time.setVisibility(View.VISIBLE);
        notifications.setVisibility(View.VISIBLE);
    }

    /** Hides the contents, leaving the thin strip of the minimum height. */
    public void collapse() {
        time.setVisibility(View.GONE);
        notifications.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(CATCH_NOTIFICATION);
        filter.addAction(CLEAR_NOTIFICATIONS);
        // Registered on every attach and unregistered on detach, so each attachment holds exactly
        // one registration; broadcasts sent while the view is detached are missed, but lines
        // already caught are kept.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must pair with the registration made on attach, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }
}
