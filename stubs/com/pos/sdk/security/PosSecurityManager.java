/*
 * Stand-in for the POS terminal's security service (a device). Plain: it keeps whether an app's transaction is
 * running, which the terminal would use to hold its power key.
 */
package com.pos.sdk.security;

public class PosSecurityManager {

	private static final PosSecurityManager DEFAULT = new PosSecurityManager();
	boolean appServiceState;

	public static PosSecurityManager getDefault() {
		return DEFAULT;
	}

	public void SysSetAppServiceState(boolean working) {
		appServiceState = working;
	}
}
