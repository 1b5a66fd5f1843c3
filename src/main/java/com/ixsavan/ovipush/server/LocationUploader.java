/*
 * Sends the push registration to the server on a new thread and always reports the result to the
 * RegistrationCallback from that thread. The address is read from preferences on the calling
 * thread before the thread starts. Any exception while connecting, writing or reading the response
 * leaves success false, so failures and non-200 answers reach the callback in the same way.
 */
package com.ixsavan.ovipush.server;

import android.content.Context;
import android.net.Uri;

import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.ovipush.PushStore;
import com.ixsavan.ovipush.RegistrationCallback;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registers the device's push registration id with the push server: an HTTP POST of the form
 * fields ak, pk, udid and regId to the address in string resource ovipush_server_url, or in the
 * "server_url" key of the "com.ixsavan.ovipush" preferences when set. The server answers 200 on success.
 */
public class LocationUploader
{
	public static final String SERVER_URL = "server_url";

	private final Context context;

	public LocationUploader(Context contextParam)
	{
		context = contextParam.getApplicationContext();
	}

	public void register(final String ak, final String pk, final String udid, final String registrationId,
			final RegistrationCallback callback)
	{
		// The stored override is looked up first, and the resource address is used only when the
		// key is absent.
		final String url = context.getSharedPreferences(PushStore.PREFS, Context.MODE_PRIVATE).getString(SERVER_URL,
				context.getString(R.string.ovipush_server_url));
		new Thread("LocationUploader")
		{
			@Override
			public void run()
			{
				// Uri.Builder percent-encodes each value, and getEncodedQuery returns
				// "ak=…&pk=…&udid=…&regId=…" without a leading "?", which is the form body.
				String body = new Uri.Builder().appendQueryParameter("ak", ak).appendQueryParameter("pk", pk)
						.appendQueryParameter("udid", udid).appendQueryParameter("regId", registrationId).build()
						.getEncodedQuery();
				boolean success = false;
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// Connecting and reading may each take up to 10 seconds, so a dead server
					// delays the callback by at most about 20 seconds.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// Only exactly 200 counts as success, so a 201 or a redirect is reported as a
					// failure.
					success = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				}
				catch (Exception e)
				{
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}
				// Runs after disconnect on every path, so the callback is called exactly once per
				// register call, on the worker thread.
				callback.onRegistered(success);
			}
		}.start();
	}
}
