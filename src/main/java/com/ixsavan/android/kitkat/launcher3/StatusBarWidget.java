/*
 * Home-screen widget that toggles StatusBarService and shows its state. A click sends an
 * UPDATE_WIDGET broadcast back to this provider, and onReceive decides whether to stop or start
 * the service and stores the choice in FullscreenSettings. Every broadcast it receives, then every
 * onUpdate, rebuilds the views with buildViews and pushes them, so the icon follows the fullscreen
 * setting and the service's running flag.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

public class StatusBarWidget extends AppWidgetProvider {

	private static final String UPDATE_WIDGET = "com.ixsavan.android.kitkat.launcher3.updateWidget";
	private static final String UPDATE_WIDGET_FROM_SERVICE = "com.ixsavan.android.kitkat.launcher3.updateWidgetFromService";

	/**
	 * Shows the "on" image only when fullscreen is enabled and the service flag says running;
	 * every other case shows "off".
	 */
	private static RemoteViews buildViews(Context context) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);

		if (!FullscreenSettings.isFullscreenEnabled()) {
			views.setImageViewResource(R.id.widget, R.drawable.widget_off);
		} else if (StatusBarService.running) {
			views.setImageViewResource(R.id.widget, R.drawable.widget_on);
		} else {
			views.setImageViewResource(R.id.widget, R.drawable.widget_off);
		}

		// The explicit class keeps the click broadcast aimed at this provider, where onReceive
		// handles it.
		Intent intent = new Intent(UPDATE_WIDGET);
		intent.setClass(context, StatusBarWidget.class);
		views.setOnClickPendingIntent(R.id.widget,
				PendingIntent.getBroadcast(context, 0, intent, 0));

		return views;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Lets the base class dispatch standard widget actions such as onUpdate before the custom
		// handling.
		super.onReceive(context, intent);

		if (intent.getAction().equals(UPDATE_WIDGET)) {

			if (!FullscreenSettings.isFullscreenEnabled()) {
				Toast.makeText(context, "Request is denied because Fullscreen mode is disabled.",
						Toast.LENGTH_SHORT).show();
			} else if (StatusBarService.running) {
				context.stopService(new Intent(context, StatusBarService.class));
				StatusBarService.running = false;
				FullscreenSettings.setStatusBarEnabled(context, false);
			} else if (!intent.getAction().equals(UPDATE_WIDGET_FROM_SERVICE)) {
				context.startService(new Intent(context, StatusBarService.class));
				FullscreenSettings.setStatusBarEnabled(context, true);
			}
		}

		// Runs for every action, not only clicks, so any broadcast reaching this provider
		// refreshes all its widget instances.
		RemoteViews views = buildViews(context);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(new ComponentName(context,
				StatusBarWidget.class), views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews views = buildViews(context);

		// The same RemoteViews serves every instance, since buildViews depends on no widget id.
		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}
