/*
 * Static helpers over one private preferences file that holds the push back-off delay, the
 * registration id and two flags for the server registration. Each write commits synchronously, so
 * a read made right after it sees the new value. beginServerRegistration and endServerRegistration
 * are called as a pair: the first sets "registering" and clears "registered", the second clears
 * "registering" and stores the outcome. register only sends the request to the platform push
 * service and does not wait for an id.
 */
package com.ixsavan.ovipush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Push registration state, kept in the "com.ixsavan.ovipush" preferences, and the
 * registration request to the platform push service.
 */
public final class PushStore
{
	public static final String PREFS = "com.ixsavan.ovipush";
	public static final String BACKOFF_MS = "backoff_ms";
	/**
	 * Back-off delay in milliseconds that resetBackoff restores.
	 */
	public static final int DEFAULT_BACKOFF_MS = 3000;
	public static final String REGISTRATION_ID = "registration_id";
	public static final String SERVER_REGISTERING = "server_registering";
	public static final String REGISTERED_ON_SERVER = "registered_on_server";

	private PushStore()
	{
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void resetBackoff(Context context)
	{
		setBackoff(context, DEFAULT_BACKOFF_MS);
	}

	public static void setBackoff(Context context, int backoffMs)
	{
		// commit blocks until the value is written; its boolean result is ignored.
		prefs(context).edit().putInt(BACKOFF_MS, backoffMs).commit();
	}

	public static String setRegistrationId(Context context, String registrationId)
	{
		prefs(context).edit().putString(REGISTRATION_ID, registrationId).commit();
		// Returns its argument so that a caller can store the id and use it in one expression.
		return registrationId;
	}

	public static String getRegistrationId(Context context)
	{
		// Returns an empty string, never null, when no id has been stored.
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	/** Marks a registration with the push server as under way, not yet confirmed. */
	public static void beginServerRegistration(Context context)
	{
		// Both flags are set in one edit, so no reader can see "registering" together with an old
		// "registered" value.
		prefs(context).edit().putBoolean(SERVER_REGISTERING, true).putBoolean(REGISTERED_ON_SERVER, false).commit();
	}

	/** Records how the registration with the push server ended. */
	public static void endServerRegistration(Context context, boolean registered)
	{
		prefs(context).edit().putBoolean(SERVER_REGISTERING, false).putBoolean(REGISTERED_ON_SERVER, registered).commit();
	}

	/** Asks the platform push service for a registration id for the given sender. */
	public static void register(Context context, String senderId)
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Limits the service intent to that one package.
		intent.setPackage("com.google.android.gsf");
		// The "app" extra is a PendingIntent whose creator package tells the push service which
		// app is asking.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}
}
