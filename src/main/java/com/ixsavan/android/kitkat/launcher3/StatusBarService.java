/*
 * Runs an overlay status bar as system-alert windows, driven by broadcasts and a main-thread
 * Handler. onCreate attaches the fullscreen detector strip and registers two receivers. It then
 * calls startForeground through reflection, or from Jelly Bean MR2 on posts an ongoing
 * notification and starts a logcat watcher thread. The detector's show, hide and layout broadcasts
 * attach or remove the StatusView sv, either directly or through handler messages. The showS and
 * showForGesture broadcasts pull sv down for a set delay and then collapse it. onDestroy stops the
 * thread, drops pending messages and removes all three windows.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Keeps the fullscreen detector strip and the status view as system
 * windows and shows or hides the status view on broadcasts.
 */
public class StatusBarService extends Service {
	
	public static int checkIntervalMs = 2000;
	public static int counter = 0;
	/**
	 * Set true in onCreate and false in onDestroy; the logcat thread checks it before its blocking
	 * read.
	 */
	public static boolean running = false;
	public static int retryLimit = 10;
	public static boolean visibleOnIdle = true;
	public static int mode = 0;
	public static boolean autoStart = true;
	public static boolean forceShow = false;
	/**
	 * Passed to the BufferedReader as its buffer size in chars.
	 */
	private final int bufferSize = 512; // chars
	/**
	 * With -s, logcat prints only lines tagged ActivityManager.
	 */
	private String logcatCommand = "logcat -s ActivityManager";
	/**
	 * Shared by the logcat thread and onDestroy; whichever side ends the process also sets the
	 * field to null.
	 */
	private Process logcatProcess;
	private WindowManager windowManager;
	private Context appContext;
	private Thread logcatThread;
	private View statusBarView;
	private StatusView sv;
	/**
	 * Layout shared by the detector strip and statusBarView: wrap-content size at the left edge,
	 * filled in by onCreate.
	 */
	private final WindowManager.LayoutParams lp;
	private StatusBarDetect detector;
	{
		lp = new WindowManager.LayoutParams();
	}
	private final BroadcastReceiver statusActionReceiver;
	private final BroadcastReceiver gestureReceiver;
	{
		statusActionReceiver = new StatusActionReceiver();
		gestureReceiver = new ShowForGestureReceiver();
	}
	private Runnable logcatRunnable;
	{
		// Runs once, not in a loop. It clears the log, waits for the first ActivityManager line
		// written after that, schedules message 0 one second later to show statusBarView, and then
		// ends the logcat process.
		logcatRunnable = new Runnable(){
			@Override
			public final void run() {
				BufferedReader reader;
				try{
					AlertHelper.show();
					// waitFor makes the clear finish before the reader starts, so only lines
					// logged after startup can end the wait.
					Runtime.getRuntime().exec("logcat -c").waitFor();
					logcatProcess=Runtime.getRuntime().exec(logcatCommand);
					reader=new BufferedReader(new InputStreamReader(new BufferedInputStream(logcatProcess.getInputStream())),
							bufferSize);
					// onDestroy clears running, so a stop during startup skips the blocking read and
					// ends the process here.
					if (!running) { logcatProcess.destroy(); logcatProcess=null; return; }
					// read a single line of the log
					try { reader.readLine(); 
					AlertHelper.show(); }
					catch (Exception e) { e.printStackTrace(); AlertHelper.show(); reader.close(); if (logcatProcess==null) return; }
					AlertHelper.show();
					// The Handler was created on the main thread, so this message sent from the
					// worker thread is handled on the main thread, where window calls are made.
					handler.sendEmptyMessageDelayed(0, 1000);
					logcatProcess.destroy();
					logcatProcess=null;
					return;
				}catch(Exception e){
					
				}
				// Reached only when the outer try threw, for example when exec failed or onDestroy
				// nulled logcatProcess during the run; any process still set is ended here.
				AlertHelper.show();
				if (logcatProcess!=null) { logcatProcess.destroy(); logcatProcess=null; }
			}
		};
	}
	private Handler handler;
	{
		// Message codes: 0 attaches statusBarView and schedules 1, which removes it five seconds
		// later; 2 and 5 pull sv down; 3 ends a pull-down; 4 collapses and removes sv.
		handler = new Handler(){
			@Override
			public final void handleMessage(Message m){
				switch (m.what) {
					case 2: {
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.height=LayoutParams.WRAP_CONTENT;
						params.width=LayoutParams.MATCH_PARENT;
						// FLAG_FORCE_NOT_FULLSCREEN overrides a fullscreen app and forces the
						// system status bar to show while sv is pulled down.
						params.flags=LayoutParams.FLAG_NOT_FOCUSABLE
							|LayoutParams.FLAG_NOT_TOUCH_MODAL
							|LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
						params.format=PixelFormat.TRANSLUCENT;
						params.type=LayoutParams.TYPE_SYSTEM_ALERT;
						params.gravity=Gravity.TOP;
						sv.refresh();
						// While locked, the detector sends no hide broadcast when the forced
						// status bar changes its height, so sv stays attached.
						detector.lockLayout();
						try {
							// Works only if sv is already attached by a show broadcast; otherwise
							// it throws and the catch below runs.
							windowManager.updateViewLayout(sv, params);
							int delaySeconds = FullscreenSettings.getDelaySeconds(appContext);
				    		// Example: a delay setting of 3 schedules message 3 after 3000 ms.
				    		handler.sendEmptyMessageDelayed(3, delaySeconds*1000);
						}catch (Exception e) { e.printStackTrace(); AlertHelper.show();
							// As message 3 would: sv is not attached, so it collapses and the lock goes.
							sv.collapse();
							detector.unlockLayout();
							try {
								// statusBarView is shown instead, and message 1 removes it after
								// five seconds.
								windowManager.addView(statusBarView, lp);
								handler.sendEmptyMessageDelayed(1, 5000);
							}catch (Exception e2) { AlertHelper.show(); handler.sendEmptyMessageDelayed(1, 5000); e2.printStackTrace(); }
						}
						break;
					}
					case 3: {
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.height=LayoutParams.WRAP_CONTENT;
						params.width=LayoutParams.MATCH_PARENT;
						params.flags=LayoutParams.FLAG_NOT_FOCUSABLE
							|LayoutParams.FLAG_NOT_TOUCH_MODAL;
						params.format=PixelFormat.TRANSLUCENT;
						params.type=LayoutParams.TYPE_SYSTEM_ALERT;
						params.gravity=Gravity.TOP;
						// In fullscreen, sv stays attached but loses the force flag, so the app's
						// fullscreen state returns; otherwise sv is removed.
						if (detector.isFull()) {
							sv.collapse();
							detector.unlockLayout();
							try {
								windowManager.updateViewLayout(sv, params);
								// Either way, statusBarView is shown one second later through
								// message 0.
								handler.sendEmptyMessageDelayed(0, 1000);
							}catch (Exception e) { e.printStackTrace(); AlertHelper.show();
								try {
									windowManager.addView(statusBarView, lp);
									handler.sendEmptyMessageDelayed(1, 5000);
								}catch (Exception e2) { AlertHelper.show(); handler.sendEmptyMessageDelayed(1, 5000); e2.printStackTrace(); }
							}
						} else {
							sv.collapse();
							detector.unlockLayout();
							try {
								windowManager.removeView(sv);
								handler.sendEmptyMessageDelayed(0, 1000);
							}catch (Exception e) { e.printStackTrace(); AlertHelper.show();
								try {
									windowManager.addView(statusBarView, lp);
									handler.sendEmptyMessageDelayed(1, 5000);
								}catch (Exception e2) { AlertHelper.show(); handler.sendEmptyMessageDelayed(1, 5000); e2.printStackTrace(); }
							}
						}
						break;
					}
					case 4:
						// Same as the non-fullscreen branch of message 3, without the fullscreen
						// check.
						sv.collapse();
						detector.unlockLayout();
						try {
							windowManager.removeView(sv);
							handler.sendEmptyMessageDelayed(0, 1000);
						}catch (Exception e) { e.printStackTrace(); AlertHelper.show();
							try {
								windowManager.addView(statusBarView, lp);
								handler.sendEmptyMessageDelayed(1, 5000);
							}catch (Exception e2) { AlertHelper.show(); handler.sendEmptyMessageDelayed(1, 5000); e2.printStackTrace(); }
						}
						break;
					case 0:
						// Dropping pending 0 and 1 restarts the five-second timer, so repeated
						// triggers do not stack. If statusBarView is already attached, addView
						// throws, but the catch still schedules its removal.
						handler.removeMessages(0); 
			        	handler.removeMessages(1);
						AlertHelper.show();
						try {
							windowManager.addView(statusBarView, lp);
							handler.sendEmptyMessageDelayed(1, 5000);
						}catch (Exception e) { AlertHelper.show(); handler.sendEmptyMessageDelayed(1, 5000); e.printStackTrace(); }
						break;
					case 1:
						handler.removeMessages(0); 
			        	handler.removeMessages(1);
			        	AlertHelper.show();
			        	try {
			        		// If statusBarView is not attached, this throws and is only logged.
			        		windowManager.removeView(statusBarView);
			        	}catch(Exception e){ AlertHelper.show(); e.printStackTrace(); }
			        	break;
					case 5: {
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.height=LayoutParams.WRAP_CONTENT;
						params.width=LayoutParams.MATCH_PARENT;
						params.flags=LayoutParams.FLAG_NOT_FOCUSABLE
							|LayoutParams.FLAG_NOT_TOUCH_MODAL
							|LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
						params.format=PixelFormat.TRANSLUCENT;
						params.type=LayoutParams.TYPE_SYSTEM_ALERT;
						params.gravity=Gravity.TOP;
						sv.refresh();
						detector.lockLayout();
						try {
							windowManager.updateViewLayout(sv, params);
							int delaySeconds = FullscreenSettings.getDelaySeconds(appContext);
				    		// Same as message 2, but the wait is three times as long: a delay
				    		// setting of 3 gives 9000 ms.
				    		handler.sendEmptyMessageDelayed(3, delaySeconds*3000);
						}catch (Exception e) { e.printStackTrace(); AlertHelper.show();
							// As message 3 would: sv is not attached, so it collapses and the lock goes.
							sv.collapse();
							detector.unlockLayout();
							try {
								windowManager.addView(statusBarView, lp);
								handler.sendEmptyMessageDelayed(1, 5000);
							}catch (Exception e2) { AlertHelper.show(); handler.sendEmptyMessageDelayed(1, 5000); e2.printStackTrace(); }
						}
						break;
					}
				}
			}
		};
	}
	public StatusBarService() {        
        super();
    }
	@Override
	public IBinder onBind(Intent i){
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the logcat thread starts, so that thread's check sees true.
		running=true;
		appContext = getApplicationContext();
		LayoutInflater inflater;
		inflater = (LayoutInflater)appContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		sv = new StatusView(appContext);
		statusBarView = inflater.inflate(R.layout.status_bar, null);
		windowManager = ((WindowManager)getSystemService(WINDOW_SERVICE));
		
		lp.height=LayoutParams.WRAP_CONTENT;
		lp.width=LayoutParams.WRAP_CONTENT;
		lp.flags=LayoutParams.FLAG_NOT_FOCUSABLE
				|LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.format=PixelFormat.TRANSLUCENT;
		lp.type=LayoutParams.TYPE_SYSTEM_ALERT;
		lp.gravity=Gravity.LEFT;
		
		// The root of the detectstrip layout must be a StatusBarDetect, or this cast throws.
		detector=(StatusBarDetect)inflater.inflate(R.layout.detectstrip, null);
        
        // The detector window is attached once here and removed only in onDestroy.
        windowManager.addView(detector, lp);
		
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.ixsavan.android.kitkat.launcher3.show");
		actionFilter.addAction("com.ixsavan.android.kitkat.launcher3.hide");
		actionFilter.addAction("com.ixsavan.android.kitkat.launcher3.showS");
        actionFilter.addAction("com.ixsavan.android.kitkat.launcher3.layout");
        registerReceiver(statusActionReceiver, actionFilter);
        
        IntentFilter gestureFilter = new IntentFilter();
        gestureFilter.addAction("com.ixsavan.android.kitkat.launcher3.showForGesture");
        registerReceiver(gestureReceiver, gestureFilter);
        
        try {
        	// Looked up by reflection; the same notification id, 256, is used in both branches
        	// below.
        	Method m=getClass().getMethod("startForeground", int.class, Notification.class);
			Notification n= new Notification();
			// Before Jelly Bean MR2, startForeground is called with an empty Notification. From
			// MR2 on, an ongoing notification is posted instead and the logcat watcher is started.
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) {
				m.invoke(this, 256, n);
				AlertHelper.show();
				Intent i = new Intent("com.ixsavan.android.kitkat.launcher3.updateWidgetFromService");
   	    		i.setClass(appContext, StatusBarWidget.class);
   	    		appContext.sendBroadcast(i);
			} else {
				// On older versions logcatThread stays null; onDestroy wraps its interrupt and
				// join calls in separate try blocks that catch this case.
				logcatThread = new Thread(logcatRunnable);
				logcatThread.start();
				Intent i = new Intent("com.ixsavan.android.kitkat.launcher3.updateWidgetFromService");
   	    		i.setClass(appContext, StatusBarWidget.class);
   	    		appContext.sendBroadcast(i);
				
				((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(256,
						new android.support.v4.app.NotificationCompat.Builder(appContext).setContentTitle("Statusbar of KitKat Launcher is running")
    				.setContentText("Statusbar service of KitKat Launcher is running in background").setOngoing(true)
    				.setSmallIcon(appContext.getApplicationInfo().icon).build());
			}
        } catch (NoSuchMethodException e) { AlertHelper.show(); e.printStackTrace(); } catch(RuntimeException e) { AlertHelper.show(); e.printStackTrace(); } catch (IllegalAccessException e) {
			AlertHelper.show();
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			AlertHelper.show();
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		// Receivers go first so that no broadcast queues new handler messages during teardown.
		unregisterReceiver(statusActionReceiver);
		unregisterReceiver(gestureReceiver);
		// Cleared so a logcat thread that is still starting skips its blocking read.
		running=false;
		// Destroying the process ends the blocking readLine so the join below can return.
		// Read once: the logcat thread may clear the field at any moment.
		Process p=logcatProcess;
		if (p!=null) {
    		p.destroy(); logcatProcess=null;
    	}
		{
			try { logcatThread.interrupt(); } catch(Exception e) { e.printStackTrace(); }
			// Waits for the watcher to end; this returns promptly because the process was
			// destroyed above.
			try { logcatThread.join(); } catch(Exception e) { e.printStackTrace(); }
		}
		// Pending messages would add the views again after the service is gone.
		handler.removeCallbacksAndMessages(null);
		// Each removal has its own try, since any of the three windows may not be attached at this
		// point.
		try { windowManager.removeView(detector); } catch(Exception e) { e.printStackTrace(); }
		try { windowManager.removeView(statusBarView); } catch(Exception e) { e.printStackTrace(); }
		try { windowManager.removeView(sv); } catch(Exception e) { e.printStackTrace(); }        	
        // Notifies StatusBarWidget of the stop, as onCreate does of the start.
        Intent i = new Intent("com.ixsavan.android.kitkat.launcher3.updateWidgetFromService");
		i.setClass(appContext, StatusBarWidget.class);
		appContext.sendBroadcast(i);
		
	}
	private final class ShowForGestureReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context c, Intent i) {
			
			String action = i.getAction();
			if (action.equals("com.ixsavan.android.kitkat.launcher3.showForGesture")){
				// Gesture pull-down: message 5 keeps sv down for three times the delay, and
				// notifications are cleared.
				handler.sendEmptyMessage(5);
				try{
            		sendBroadcast(new Intent("com.ixsavan.android.kitkat.launcher3.clearNotifications"));
            	} catch(Exception ce) {} 	
			}
		}
	}
	private final class StatusActionReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context c, Intent i) {
			
			String action = i.getAction();
			if (action.equals("com.ixsavan.android.kitkat.launcher3.show")) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.height=LayoutParams.WRAP_CONTENT;
				params.width=LayoutParams.MATCH_PARENT;
				params.flags=LayoutParams.FLAG_NOT_FOCUSABLE
						|LayoutParams.FLAG_NOT_TOUCH_MODAL;
				params.format=PixelFormat.TRANSLUCENT;
				params.type=LayoutParams.TYPE_SYSTEM_ALERT;
				params.gravity=Gravity.TOP;
				
				try{
					// If sv is already attached, addView throws and the error is logged, so
					// repeated show broadcasts keep a single sv window.
					windowManager.addView(sv, params);
				}catch (Exception e) { AlertHelper.show(); e.printStackTrace(); }
			} else if (action.equals("com.ixsavan.android.kitkat.launcher3.hide")) {
				try{
					// If sv is not attached, removeView throws and the error is only logged.
					windowManager.removeView(sv);
				}catch(Exception e) {  AlertHelper.show(); e.printStackTrace(); }
			} else if (action.equals("com.ixsavan.android.kitkat.launcher3.showS")) {
				// Same as the gesture path, but message 2 waits only the plain delay.
				handler.sendEmptyMessage(2);
				try{
            		sendBroadcast(new Intent("com.ixsavan.android.kitkat.launcher3.clearNotifications"));
            	} catch(Exception ce) {} 
			} else if (action.equals("com.ixsavan.android.kitkat.launcher3.layout")) {
				// The detector reports a non-fullscreen layout, and statusBarView is shown one
				// second later.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
}
