/*
 * Handles push registration, message and retry intents on a worker thread. A receiver calls
 * dispatchIntent, which takes a shared timed wake lock and starts the app's service subclass;
 * onHandleIntent then branches on the intent action. Registration results are stored through
 * PushStore and, when the stored ak, pk and udid are all present, sent on through
 * LocationUploader; a SERVICE_NOT_AVAILABLE failure schedules a RETRY alarm with a doubling
 * backoff. Incoming messages go either to the PushListener or to showMessage, which opens an
 * activity directly or posts a notification built for the running API level.
 */
package com.ixsavan.ovipush;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.ixsavan.ovipush.server.LocationUploader;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public abstract class OvipushBaseIntentService extends IntentService
{
	private static final String TAG = "OvipushBaseIntentService";
	/**
	 * The class object serves as the monitor, so every subclass and every dispatchIntent call
	 * share one lock guarding the lazy creation of wakeLock.
	 */
	private static final Object LOCK = OvipushBaseIntentService.class;
	/**
	 * One wake lock shared by all dispatches; it is created once and then re-acquired with a
	 * timeout for each intent, so it lets go on its own.
	 */
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Counted up for each constructed instance to give each worker thread a distinct name, e.g.
	 * the second instance for sender X is named OvipushBaseIntentService-X-2.
	 */
	private static int sInstanceCount = 0;

	private static final Random random = new SecureRandom();
	/**
	 * Upper bound on the stored backoff: 3600 s, i.e. 3,600,000 ms; doubling stops once this is
	 * reached.
	 */
	private static final int maxBackoffMs = (int) TimeUnit.SECONDS.toMillis(3600);
	/**
	 * Random token made once per class load and attached to every retry alarm; a RETRY intent
	 * carrying a different token, such as one scheduled by an earlier process, is rejected in
	 * onHandleIntent.
	 */
	private static final String retryToken = Long.toBinaryString(random.nextLong());
	private final String senderId;
	
	/**
	 * Optional receiver of plain messages; when it is null, every RECEIVE message is shown through
	 * showMessage.
	 */
	private PushListener listener;

	protected OvipushBaseIntentService(String senderIdParam)
	{
		super("OvipushBaseIntentService-" + senderIdParam + "-" + ++sInstanceCount);
		senderId = senderIdParam;
	}

	protected OvipushBaseIntentService(String senderIdParam, PushListener listenerParam)
	{
		super("OvipushBaseIntentService-" + senderIdParam + "-" + ++sInstanceCount);
		listener = listenerParam;
		senderId = senderIdParam;

	}

	/**
	 * Chooses the target for a notification tap: a link with an http, https or market scheme wins;
	 * otherwise goApp's launch intent if that package is installed and has one; otherwise this
	 * app's own launch intent. Both arguments must be non-null, which showMessage ensures by
	 * defaulting them to empty strings.
	 */
	private static Intent buildLaunchIntent(Context context, String link, String goApp)
	{
		Intent intent = null;
		if (link.length() > 0 && (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("market://")))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		}
		else
		{
			if (goApp.length() > 0)
			{
				if (!isPackageInstalled(context, goApp))
				{
					intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				}
				else
				{
					intent = getLaunchIntent(context, goApp);
					if (intent == null)
					{
						intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					}
				}
			}
			else
			{
				intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			}
		}

		// Replaces any flags the chosen intent already had, so an existing instance of the target
		// activity is reused instead of a new one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Reads the title, message, openApp, link and goApp extras, each defaulting to an empty
	 * string. When openApp equals true, ignoring case, the target is started at once; otherwise a
	 * notification is posted whose tap opens the target from buildLaunchIntent.
	 */
	private static void showMessage(Context context, Intent intent)
	{
		String title = "";
		String message = "";
		String openApp = "";
		String link = "";
		String goApp = "";

		if (intent != null)
		{

			if (intent.getStringExtra("title") != null)
			{
				title = intent.getStringExtra("title");
			}

			if (intent.getStringExtra("message") != null)
			{
				message = intent.getStringExtra("message");
			}

			if (intent.getStringExtra("openApp") != null)
			{
				openApp = intent.getStringExtra("openApp");
			}

			if (intent.getStringExtra("link") != null)
			{
				link = intent.getStringExtra("link");
			}

			if (intent.getStringExtra("goApp") != null)
			{
				goApp = intent.getStringExtra("goApp");
			}
		}

		boolean openAppFlag = openApp.compareToIgnoreCase("true") == 0;

		if (openAppFlag)
		{
			boolean goAppError = false;
			Intent launchIntent = null;

			// Same target order as buildLaunchIntent, except that a goApp that is missing or has
			// no launch intent opens its store page instead of falling back to this app.
			if (link.length() > 0 && (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("market://")))
			{
				launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));				
			}
			else
			{
				if (goApp.length() > 0)
				{
					if (!isPackageInstalled(context, goApp))
					{

						goAppError = true;
						openMarket(context, goApp);

					}
					else
					{
						launchIntent = getLaunchIntent(context, goApp);
						if (launchIntent == null)
						{
							goAppError = true;
							openMarket(context, goApp);
						}
					}
				}
				else
				{

					launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

				}
			}

			// Skipped once openMarket has started the store page; a failure to start the activity
			// is only printed.
			if (!goAppError)
			{
				try
				{
					// NEW_TASK is needed because the context is not an activity; setFlags first
					// clears any flags the package manager set.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(launchIntent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{

			// Before Honeycomb the builder API is unavailable, so the older Notification
			// constructor and setLatestEventInfo are used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				long when = System.currentTimeMillis();

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = buildLaunchIntent(context, link, goApp);

				Notification notification = new Notification(context.getApplicationInfo().icon, message, when);
				notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
				notification.setLatestEventInfo(context, (title.length() > 0) ? title : context.getApplicationInfo()
						.loadLabel(context.getPackageManager()).toString(), message, PendingIntent.getActivity(context, 0, notificationIntent, 0));
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);					 
				// The screen is woken for 10 s only when it is off; the timed acquire lets the
				// lock expire by itself.
				if(!powerManager.isScreenOn()) {
				    int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
				    
				    PowerManager.WakeLock screenLock = powerManager.newWakeLock(
				    	flags, "OvipushMessageLock");
				    screenLock.acquire(10000);
				}
				// Fixed id 0, so each new message replaces the previous notification on these
				// versions.
				notificationManager.notify(0, notification);
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification.Builder builder = new Notification.Builder(context);
				
				Intent notificationIntent = buildLaunchIntent(context, link, goApp);

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				String titleValue = (title.length() > 0) ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

				// setLights with ~0, all bits set, flashes 500 ms on and 500 ms off.
				builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(titleValue).setContentText(message).setDefaults(Notification.DEFAULT_ALL)
						.setTicker(message).setLights(~0, 500, 500).setContentIntent(contentIntent).setAutoCancel(true);

				Notification notification = builder.getNotification();

				// Unlike the pre-Honeycomb branch, the screen is woken for 10 s whether or not it
				// is already on.
				PowerManager.WakeLock screenLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "OvipushMessageLock");
				screenLock.acquire(10000L);

				// The app icon's resource id doubles as the notification id, so again only the
				// latest message stays shown.
				notificationManager.notify(context.getApplicationInfo().icon, notification);
			}
			else
			{
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification.Builder builder = new Notification.Builder(context);

				Intent notificationIntent = buildLaunchIntent(context, link, goApp);

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				String titleValue = (title.length() > 0) ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

				builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(titleValue).setContentText(message).setDefaults(Notification.DEFAULT_ALL)
						.setPriority(Notification.PRIORITY_HIGH).setTicker(message).setContentIntent(contentIntent)
						.setStyle(new Notification.BigTextStyle().bigText(message)).setLights(~0, 500, 500).setAutoCancel(true);

				Notification notification = builder.build();

				PowerManager.WakeLock screenLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "OvipushMessageLock");
				screenLock.acquire(10000L);

				notificationManager.notify(context.getApplicationInfo().icon, notification);
			}
		}
	}

	/**
	 * Entry point for the broadcast receiver. The wake lock is created lazily under LOCK, so
	 * concurrent calls build only one, and is then acquired with a 20 s timeout to keep the device
	 * awake until the service picks the intent up; acquire errors are ignored. The intent is
	 * retargeted to serviceClass in the caller's package before startService.
	 */
	static void dispatchIntent(Context context, Intent intent, String serviceClass)
	{
		synchronized (LOCK)
		{
			if (wakeLock == null)
			{
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

				int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;

				wakeLock = powerManager.newWakeLock(flags, "ovipush_wakelock");
			}
		}
		try
		{
			wakeLock.acquire(20000L);
		}
		catch (Exception e)
		{
		}

		intent.setClassName(context, serviceClass);
		context.startService(intent);
	}

	
	/**
	 * Linear scan of every installed application, matching the package name exactly and
	 * case-sensitively.
	 */
	private static boolean isPackageInstalled(Context context, String packageName)
	{
		List<ApplicationInfo> applicationsInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo applicationInfo : applicationsInfoList)
		{
			if (applicationInfo.packageName.compareTo(packageName) == 0)
				return true;
		}
		return false;
	}

	/**
	 * Tries the market: URI first; if no activity handles it, falls back to the store's web page.
	 */
	private static void openMarket(Context context, String packageName)
	{
		try
		{
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketIntent);
		}
		catch (ActivityNotFoundException anfe)
		{
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ packageName));
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(webIntent);
		}
	}
	
	private static Intent getLaunchIntent(Context context, String packageName){
		return  context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Runs on the worker thread, one intent at a time. A null intent, which a START_STICKY restart
	 * delivers, returns at once; any exception is logged rather than thrown, so one bad intent
	 * does not end the service.
	 */
	@Override
	public final void onHandleIntent(Intent intent)
	{
		try
		{
			Context context = getApplicationContext();
			String message = null;
			
			if (intent == null)
				return;

			String action = intent.getAction();
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION"))
			{
				String registrationId = null;
				String error = null;
				String unregistered = null;

				try
				{
					registrationId = intent.getStringExtra("registration_id");
				}
				catch (Exception e)
				{
				}
				try
				{
					error = intent.getStringExtra("error");
				}
				catch (Exception e)
				{
				}

				// Credentials and the push-enabled flag are read before branching; empty strings
				// mean they were never stored.
				SharedPreferences prefs = context.getSharedPreferences(PushStore.PREFS,
						Context.MODE_PRIVATE);
				String ak = prefs.getString("ak", "");
				String pk = prefs.getString("pk", "");
				String udid = prefs.getString("udid", "");
				boolean isPushEnabled = prefs.getBoolean("is_push_enabled", false);

				try
				{
					unregistered = intent.getStringExtra("unregistered");
				}
				catch (Exception e)
				{
				}
				message = "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered;
				if (registrationId != null)
				{
					// A successful registration clears the backoff, so a later failure starts
					// again from the default delay.
					PushStore.resetBackoff(context);
					PushStore.setRegistrationId(context, registrationId);

					Log.i(TAG, "Device registered: regId = " + registrationId);

					// Without all three stored credentials, the id is kept locally but not sent to
					// the server.
					if (udid == null || pk == null || ak == null || (udid.equals("") || pk.equals("") || ak.equals("")))
					{

						return;
					}

					// Marks the server step as in progress before the upload starts;
					// RegistrationCallback receives the result together with the credentials and
					// the push flag.
					PushStore.beginServerRegistration(context);
					
					LocationUploader reg = new LocationUploader(context);
					
					reg.register(ak, pk, udid, registrationId,//
							new RegistrationCallback(this, ak, pk, udid, isPushEnabled));
				}
				else
				{
					if (unregistered != null)
					{
						PushStore.resetBackoff(context);
						// Unregistering stores an empty id, which the RETRY branch reads as not
						// registered.
						message = "unregistered = " + PushStore.setRegistrationId(context, "");
					}
					else
					{
						message = "Registration error: " + error;
                    // Registration failed
                    if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                        // The delay is drawn from half to one and a half times the stored backoff,
                        // e.g. a backoff of 3000 gives 1500 + nextInt(3000), so 1500 to 4499 ms.
                        // The backoff then doubles while it is below maxBackoffMs, so it can end
                        // up at almost twice that bound.
                        int backoff = prefs.getInt(PushStore.BACKOFF_MS, PushStore.DEFAULT_BACKOFF_MS);
                        int halfBackoff = backoff / 2;
                        int retryDelayMs = halfBackoff + random.nextInt(backoff);
                        message = "Scheduling registration retry, backoff = " + retryDelayMs + " (" + backoff + ")";
                        final Intent retryIntent = new Intent("com.google.android.gcm.intent.RETRY");
                        retryIntent.putExtra("token", retryToken);
                        // Request code 0 and no flags, so a later retry PendingIntent for the same
                        // action matches this one, and AlarmManager.set replaces the pending alarm
                        // rather than adding another.
                        final PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
                        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);  
                        // ELAPSED_REALTIME does not wake the device; the retry fires at the first
                        // wake after the delay has passed.
                        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + retryDelayMs, retryPendingIntent);  
                        if (backoff < maxBackoffMs) {
                            PushStore.setBackoff(context, backoff * 2);
                        }
                    } else {
                        message = "Received error: " + error;
					}
					}
				}

				return;
			}

			if (action.equals("com.google.android.c2dm.intent.RECEIVE"))
			{
				String messageType = intent.getStringExtra("message_type");
				if (messageType != null)
				{
					// Special messages only set the status text; nothing is shown to the user.
					if (messageType.equals("deleted_messages"))
					{
						String number = intent.getStringExtra("total_deleted");
						if (number != null)
						{
							try
							{
								int total = Integer.parseInt(number);
								message = "Received deleted messages notification: " + total;
							}
							catch (NumberFormatException e)
							{
								message = "OviPushService returned invalid number of deleted messages: " + number;
							}
						}
					}
					else
					{
						message = "Received unknown special message: " + messageType;
					}

				}
				else
				{
					// With a listener, messages carrying openApp or goApp are still shown here,
					// and only the rest go to onMessage.
					if (listener != null)
					{
						if ((intent.getStringExtra("openApp") != null) || (intent.getStringExtra("goApp") != null))
						{
							showMessage(context, intent);
						}
						else
						{
							listener.onMessage(intent);
						}
					}
					else
					{
						showMessage(context, intent);
					}
				}
				return;
			}

			if (action.equals("com.google.android.gcm.intent.RETRY"))
			{
				String token = intent.getStringExtra("token");
				// A missing token also fails here, since equals(null) is false.
				if (!retryToken.equals(token))
				{
					message = "Received invalid token: " + token;
					return;
				}

				// If an id is stored, the retry asks the push service to unregister; otherwise it
				// registers again with this service's senderId.
				if (PushStore.getRegistrationId(context).length() > 0)
				{
					message = "Unregistering app " + context.getPackageName();
					Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
					unregIntent.setPackage("com.google.android.gsf");
					unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
					context.startService(unregIntent);
				}
				else
				{
					PushStore.register(context, senderId);
				
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to handle " + intent, e);
		}
	
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// IntentService runs onHandleIntent on its worker thread and stops itself when done.
		super.onStartCommand(intent, flags, startId);
		// START_STICKY makes the system recreate the service after its process is killed; that
		// restart passes a null intent, which onHandleIntent ignores. The value returned by super
		// is discarded.
		return START_STICKY;
	}

}
