package com.ixsavan.ovipush;

/**
 * Listener a client may give to {@link OvipushBaseIntentService}: while one is set, only
 * messages that open an app or a link are shown by the service itself; the others go to
 * {@link #onMessage}.
 */
public interface PushListener
{
	/** Called on the service's worker thread with the received message intent. */
	void onMessage(android.content.Intent intent);
}
