/*
 * Forwards every received push intent to the client's OvipushIntentService through dispatchIntent,
 * which holds a timed wake lock while the service starts.
 */
package com.ixsavan.ovipush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that hands Ovipush intents to the client's service
 * &lt;package&gt;.OvipushIntentService, a subclass of
 * {@link OvipushBaseIntentService}, where &lt;package&gt; is the client app package.
 */
public class OvipushBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String className = context.getPackageName() + ".OvipushIntentService";
		OvipushBaseIntentService.dispatchIntent(context, intent, className);
		// Reports RESULT_OK to the sender; the result code only counts when the broadcast is
		// ordered.
		setResult(Activity.RESULT_OK, null, null);
	}

}
