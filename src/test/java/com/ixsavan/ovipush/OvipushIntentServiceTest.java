/*
 * Robolectric tests for the push flow. Each test broadcasts a C2DM-style REGISTRATION or RECEIVE
 * intent, idles the main looper so the receiver runs, and then runs the service it started until
 * that service stops itself. Assertions read what the service left behind: the com.ixsavan.ovipush
 * preferences through PushStore, alarms, notifications, started activities, and the form fields a
 * loopback PushServerStub received. The service works on a worker thread, so the helpers poll with
 * sleeps instead of checking once. The last test builds an OvipushBaseIntentService directly to
 * check delivery to a listener.
 */
package com.ixsavan.ovipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixsavan.android.kitkat.launcher3.AppConstants;
import com.ixsavan.android.kitkat.launcher3.OvipushIntentService;
import com.ixsavan.android.kitkat.launcher3.custom.LauncherActivityShortcut;
import com.ixsavan.ovipush.server.PushServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OvipushIntentServiceTest
{
	/**
	 * The broadcasts are addressed only by these action strings, with no component set.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private Application app;
	private ShadowApplication shadowApp;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// This is the preferences file whose PushStore keys the assertions read directly.
		prefs = app.getSharedPreferences("com.ixsavan.ovipush", Context.MODE_PRIVATE);
	}

	/** Broadcasts the intent to OvipushBroadcastReceiver, then runs the service it started. */
	private void deliver(Intent intent) throws InterruptedException
	{
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery, and idling runs the receiver so that its
		// startService call is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowApp.getNextStartedService();
		assertEquals(OvipushIntentService.class.getName(), started.getComponent().getClassName());
		run(started);
	}

	/** Starts the service and waits until its worker thread has handled the intent and stopped it. */
	private void run(Intent started) throws InterruptedException
	{
		// startCommand passes flags 0 and start id 1, which hands the intent to the service's
		// worker.
		OvipushIntentService service = Robolectric.buildService(OvipushIntentService.class, started).create()
				.startCommand(0, 1).get();
		// Polls at most 500 times at 10 ms, about 5 seconds, and stops early once the service
		// calls stopSelf.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(10);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private void awaitServerOutcome() throws InterruptedException
	{
		// A default of true makes an unwritten key count as still registering, so the loop waits
		// up to about 10 seconds for an explicit false.
		for (int i = 0; i < 500 && prefs.getBoolean(PushStore.SERVER_REGISTERING, true); i++)
			Thread.sleep(20);
		assertFalse(prefs.getBoolean(PushStore.SERVER_REGISTERING, true));
	}

	@Test
	public void registrationStoresIdAndUnregisteredClearsIt() throws Exception
	{
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", PushStore.getRegistrationId(app));
		// No server_url is stored in this test, and the service must then leave SERVER_REGISTERING
		// unwritten.
		assertFalse(prefs.contains(PushStore.SERVER_REGISTERING));

		deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		// An "unregistered" extra naming this package resets the stored id to the empty string.
		assertEquals("", PushStore.getRegistrationId(app));
	}

	@Test
	public void registrationReachesServerAndRecordsOutcome() throws Exception
	{
		// Port 0 lets the system pick a free port, which getUrl then includes.
		PushServerStub server = new PushServerStub(0);
		// commit writes synchronously, so the values are in place before the broadcast is sent.
		prefs.edit().putString("server_url", server.getUrl()).putString("ak", "a1").putString("pk", "p1")
				.putString("udid", "u1").commit();
		try
		{
			deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-2"));
			awaitServerOutcome();
			assertTrue(prefs.getBoolean(PushStore.REGISTERED_ON_SERVER, false));
			Map<String, String> sent = server.getRegistrations().get(0);
			assertEquals("reg-2", sent.get("regId"));
			assertEquals("u1", sent.get("udid"));
		}
		finally
		{
			// The server is stopped in finally so that its port is freed even when an assertion
			// fails.
			server.stop();
		}

		// The stored URL now points at a stopped server, so this registration must fail. Reading
		// with a default of true means the key has to exist and be false.
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-3"));
		awaitServerOutcome();
		assertFalse(prefs.getBoolean(PushStore.REGISTERED_ON_SERVER, true));
	}

	@Test
	public void serviceNotAvailableSchedulesRetryThatRegistersAgain() throws Exception
	{
		deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// The backoff value stored after SERVICE_NOT_AVAILABLE is 6000 ms.
		assertEquals(6000, prefs.getInt(PushStore.BACKOFF_MS, 0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		PendingIntent retry = alarms.getNextScheduledAlarm().operation;
		Intent retryIntent = shadowOf(retry).getSavedIntent();
		assertEquals("com.google.android.gcm.intent.RETRY", retryIntent.getAction());

		// A copy of the retry intent with its own "token" extra still reaches the service, but it
		// must start nothing further. Only the alarm's own PendingIntent is expected to lead to a
		// REGISTER request.
		deliver(new Intent(retryIntent).putExtra("token", "forged"));
		assertNull(shadowApp.getNextStartedService());

		// send fires the saved broadcast, and idling delivers it to the receiver, which starts the
		// service that run() then drives.
		retry.send();
		shadowOf(Looper.getMainLooper()).idle();
		run(shadowApp.getNextStartedService());
		// The REGISTER request is itself recorded as a started service, aimed at package
		// com.google.android.gsf.
		Intent register = shadowApp.getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(AppConstants.SENDER_ID, register.getStringExtra("sender"));
	}

	@Test
	public void messagePostsNotificationThatOpensTheApp() throws Exception
	{
		deliver(new Intent(RECEIVE).putExtra("title", "Hello").putExtra("message", "New icons"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New icons", notification.extras.getString(Notification.EXTRA_TEXT));
		// The saved intent behind the notification's contentIntent shows where a tap leads.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LauncherActivityShortcut.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void openAppStartsLinkOrMarketPage() throws Exception
	{
		// With openApp and a link, the service starts an ACTION_VIEW activity on the link.
		deliver(new Intent(RECEIVE).putExtra("openApp", "true").putExtra("link", "http://example.com/news"));
		Intent view = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());

		// The shadow package manager knows no com.example.absent, and the started activity opens
		// the market details URI for it.
		deliver(new Intent(RECEIVE).putExtra("openApp", "true").putExtra("goApp", "com.example.absent"));
		assertEquals("market://details?id=com.example.absent", shadowApp.getNextStartedActivity().getDataString());
	}

	@Test
	public void withAListenerPlainMessagesGoToItOnTheWorkerThread() throws Exception
	{
		BlockingQueue<Intent> heard = new LinkedBlockingQueue<>();
		// The listener keeps only intents seen off the main thread, so a hit in heard proves
		// delivery happened on the worker thread.
		OvipushBaseIntentService service = new OvipushBaseIntentService("s", intent -> {
			if (Thread.currentThread() != Looper.getMainLooper().getThread())
				heard.add(intent);
		}) {};
		// ServiceController.of wraps this existing instance, so the listener passed to the
		// constructor is the one the service uses.
		ServiceController.of(service, new Intent(RECEIVE).putExtra("message", "New icons")).create().startCommand(0, 1);
		// poll waits up to 5 seconds and gives null on timeout, which fails here with a
		// NullPointerException.
		assertEquals("New icons", heard.poll(5, TimeUnit.SECONDS).getStringExtra("message"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Handing the message to a listener must post no notification.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
