/*
 * Client-side half of the bizProvider binder link. Each method packs its arguments into a Parcel
 * behind the shared interface token and sends the parcel to the remote binder under the matching
 * BizProviderStub transaction code. Every call here is one-way, so it returns once the binder
 * driver accepts the data and gets no reply or remote exception back. BizProviderStub.asInterface
 * creates instances when the binder lives in another process.
 */
package com.renletro.bizprovider;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class BizProviderProxy implements BizProviderService{

	/**
	 * Binder of the remote service; all four calls go through it, and asBinder hands it back.
	 */
	private IBinder remote;
	BizProviderProxy(IBinder remote){
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}
	
	@Override
	public void registerCallback(String sessionId, Callback cb) throws RemoteException {
		Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(BizProviderStub.DESCRIPTOR);
            _data.writeString(sessionId);
            IBinder callbackBinder;
            // A null callback is sent as a null binder instead of failing on the sender's side.
            if(cb != null){
            	callbackBinder = cb.asBinder();
            }else{
            	callbackBinder = null;
            }
            _data.writeStrongBinder(callbackBinder);
            // No reply parcel is passed because FLAG_ONEWAY delivers no answer, and the write
            // order above must match the reads in BizProviderStub.onTransact.
            remote.transact(BizProviderStub.TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
	}
	
	@Override
	public void setOption(String sessionId, int type) throws RemoteException {
		Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(BizProviderStub.DESCRIPTOR);
            _data.writeString(sessionId);
            _data.writeInt(type);
            remote.transact(BizProviderStub.TRANSACTION_setOption, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
	}
	
	@Override
	public void reportEvent(int type,String typeInfo,
			Map typeMap, String custom1, String custom2)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(BizProviderStub.DESCRIPTOR);
            _data.writeInt(type);
            _data.writeString(typeInfo);
            // writeMap serializes each value by its runtime type, and the stub rebuilds the map
            // with readHashMap.
            _data.writeMap(typeMap);
            _data.writeString(custom1);
            _data.writeString(custom2);
            remote.transact(BizProviderStub.TRANSACTION_reportEvent, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
	}
	
	@Override
	public void cancel(String sessionId) throws RemoteException {
		Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(BizProviderStub.DESCRIPTOR);
            _data.writeString(sessionId);
            remote.transact(BizProviderStub.TRANSACTION_cancel, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
	}
}
