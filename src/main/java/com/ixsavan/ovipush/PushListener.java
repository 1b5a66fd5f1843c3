package com.ixsavan.ovipush;

/**
 * Listener a client may give to {@link OvipushBaseIntentService}: while one is set, only
 * messages that open an app or a link are shown by the service itself.
 */
public interface PushListener
{
}
