/*
 * Methods the bizProvider service exposes over binder; BizProviderProxy implements them by sending
 * one-way transactions, and BizProviderStub subclasses implement them on the receiving side.
 */
package com.renletro.bizprovider;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface BizProviderService extends IInterface{

	void registerCallback(String tag, Callback callback)
    throws android.os.RemoteException;
	
	void setOption(String tag, int option)
    throws android.os.RemoteException;
	
	void reportEvent(int type, String typeInfo, Map typeMap, String custom1, String custom2) 
	throws android.os.RemoteException;
	
	void cancel(String tag)
	throws android.os.RemoteException;
	
}
