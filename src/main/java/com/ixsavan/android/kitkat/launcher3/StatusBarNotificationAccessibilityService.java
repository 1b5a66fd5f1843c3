/*
 * Relays notification events from the accessibility framework as a broadcast that only this app's
 * own package receives. onServiceConnected asks for notification-state changes only.
 * onAccessibilityEvent then takes each such event whose parcelable data is a Notification and
 * copies its icon id, icon level, number, large icon and first text entry into extras on a
 * CATCH_NOTIFICATION intent. Events of other types, or without Notification data, send nothing.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class StatusBarNotificationAccessibilityService extends AccessibilityService {
	
    private final AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		
		if (event==null) return;
		
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

        	try {
        		
        		// get package information from event information
        		final String pkgName = (String) event.getPackageName();
        		// For notification events the parcelable data is the Notification itself; if it is
        		// null, the instanceof test below fails and no broadcast is sent.
        		final Parcelable parcelableData = event.getParcelableData();
        		        				
        		// check if event has notification parcelable data
            	if (parcelableData instanceof Notification) {
            		
            		Notification notification = (Notification)parcelableData;
        			Bitmap largeIcon = notification.largeIcon;
        			int iconId = notification.icon;
        			int iconLevel = notification.iconLevel;
        			int number = notification.number;
            		
            		// get the notification text
                    List<CharSequence> text = event.getText();
                    // Starts empty so the receiver always gets a non-null message extra, even when
                    // the event carries no text.
                    String notificationText = "";
                    
                    try { 
                    	// Throws on an empty list or a null first entry; either case keeps the
                    	// empty string. Styled text is taken as plain text.
                    	notificationText = text.get(0).toString(); 
                    } catch(Exception e){}
                    
                    AlertHelper.show();
        			AlertHelper.show();
        			try {
        				// send intent with the notification information
        				Intent privateIntent = new Intent("com.ixsavan.android.kitkat.launcher3.accessibility.CATCH_NOTIFICATION");
        				// setPackage limits delivery to receivers inside this app's own package.
        				privateIntent.setPackage(getPackageName());
        				privateIntent.putExtra("extra_package", pkgName);
        				privateIntent.putExtra("extra_message", notificationText);
        				privateIntent.putExtra("extra_notification_icon_id", iconId);
        				privateIntent.putExtra("extra_notification_number", number);
        				privateIntent.putExtra("extra_notification_icon_level", iconLevel);		
        				
        				// The large icon goes in a nested Bundle stored under
        				// "extra_notification", so receivers must read that bundle to get it; a
        				// null large icon is stored as null.
        				Bundle extras = new Bundle();
        				extras.putParcelable("extra_notification_large_bitmap", largeIcon);
        				
        				privateIntent.putExtra("extra_notification", extras);
        				
        				getApplicationContext().sendBroadcast(privateIntent);
                    } catch(Exception e){
            			
            			AlertHelper.show();
                    }
            	} else if (parcelableData instanceof android.support.v4.app.NotificationCompat) {
        			AlertHelper.show();
            	}
    			else {
    				AlertHelper.show();
    			}
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
    	} else {
    		AlertHelper.show();
    	}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onServiceConnected() {
		try {
			// Only notification state changes are requested, which matches the type check at the
			// top of onAccessibilityEvent.
			serviceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            	serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
            } else {
            	serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            }
            // The framework waits 100 ms after the most recent event of a type before delivering
            // it, so a burst of notification changes arrives as fewer callbacks.
            serviceInfo.notificationTimeout = 100;
            this.setServiceInfo(serviceInfo);
        } catch (Exception e) { }
	}
}
