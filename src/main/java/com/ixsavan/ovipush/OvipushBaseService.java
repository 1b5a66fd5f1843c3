/*
 * Push service variant built with a null sender id and no listener.
 */
package com.ixsavan.ovipush;

public class OvipushBaseService extends OvipushBaseIntentService {
	protected OvipushBaseService() {
		super(null);
	}

}
