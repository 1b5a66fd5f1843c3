/*
 * Turns the uploader's result into stored state: the constructor keeps only the service's
 * application context and ignores ak, pk, udid and isPushEnabled, and onRegistered passes success
 * to PushStore.endServerRegistration.
 */
package com.ixsavan.ovipush;

import android.content.Context;

/**
 * Told by {@link com.ixsavan.ovipush.server.LocationUploader} how the registration of
 * ak / pk / udid with the push server ended; records the outcome in {@link PushStore}.
 */
public class RegistrationCallback
{
	private final Context context;

	public RegistrationCallback(OvipushBaseIntentService service, String ak, String pk, String udid, boolean isPushEnabled)
	{
		context = service.getApplicationContext();
	}

	public void onRegistered(boolean success)
	{
		PushStore.endServerRegistration(context, success);
	}
}
