/*
 * Stand-in for a support-library class (NotificationCompat) that the app calls under the
 * obfuscated name android.support.v4.app.m, which no registry serves. Only the members the app
 * calls are here.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Notification helpers; the accessibility service tests notification data against this type.
 */
public class m {

    /** Id of the posted notification, the id StatusBarService uses for its foreground notice. */
    static final int NOTIFICATION_ID = 256;

    /** Notification builder: a(title), b(text), a() ongoing, b() the app's icon, c() posts it. */
    public static class d {
        private final Context context;
        private final Notification.Builder builder;

        public d(Context context) {
            this.context = context;
            builder = new Notification.Builder(context);
        }

        /** Sets the title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Sets the text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Makes the notification ongoing, so the user cannot swipe it away. */
        public d a() {
            builder.setOngoing(true);
            return this;
        }

        /** Uses the app's icon as the small icon. */
        public d b() {
            builder.setSmallIcon(context.getApplicationInfo().icon);
            return this;
        }

        /** Builds the notification and posts it through NotificationManager. */
        public void c() {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
