package com.normevex.shalijin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of YBXXMessageRemberBasic: its partner service started or stopped, the guard stop flag.
 * Written by hand (the build has no aidl step).
 */
public interface IYBXXMessageRemberBasic extends IInterface {

	int getCount(String inVar) throws RemoteException;

	void stopLock(String inVar) throws RemoteException;

	void startService() throws RemoteException;

	void stopService() throws RemoteException;

	/**
	 * Stub is itself the Binder, so asBinder returns this object; a subclass supplies the four
	 * calls.
	 */
	public static abstract class Stub extends Binder implements IYBXXMessageRemberBasic {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
