/*
 * Concrete push service for this package, fixing the sender id to AppConstants.SENDER_ID and
 * attaching no listener.
 */
package com.ixsavan.android.kitkat.launcher3;

import com.ixsavan.ovipush.OvipushBaseIntentService;

public class OvipushIntentService extends OvipushBaseIntentService
{
	public OvipushIntentService()
	{
		super(AppConstants.SENDER_ID);
	}
}
