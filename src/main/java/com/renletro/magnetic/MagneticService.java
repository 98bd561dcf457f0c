/*
 * Four magnetic service calls over binder: start and stop monitoring for a session, and two reads
 * that return raw bytes.
 */
package com.renletro.magnetic;

import android.os.IInterface;
import android.os.RemoteException;

public interface MagneticService extends IInterface{
	void startMonitoring(String sessionID) throws RemoteException;
	void stopMonitoring(String sessionID) throws RemoteException;
	byte[] readData() throws RemoteException;
	byte[] readBlock(byte groupNum)throws RemoteException;

}
