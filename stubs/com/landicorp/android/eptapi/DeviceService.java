package com.landicorp.android.eptapi;

import android.content.Context;

import com.renletro.exception.DeviceException;

/**
 * Stand-in for the Landi terminal SDK's device service (the SDK and the terminal can't be had):
 * logging in always succeeds.
 */
public class DeviceService {

	public static void login(Context context) throws DeviceException {
	}
}
