package com.normevex.shalijin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of YBXXMonitorLock: its partner service started or stopped, the guard stop flag.
 * Written by hand (the build has no aidl step).
 */
public interface IYBXXMonitorLock extends IInterface {

	/**
	 * Unlike the other two interfaces, getCount takes no argument.
	 */
	int getCount() throws RemoteException;

	void stopLock(String inVar) throws RemoteException;

	void startService() throws RemoteException;

	void stopService() throws RemoteException;

	/**
	 * Stub is itself the Binder, so asBinder returns this object.
	 */
	public static abstract class Stub extends Binder implements IYBXXMonitorLock {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
