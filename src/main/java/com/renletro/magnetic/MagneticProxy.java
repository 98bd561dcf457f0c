/*
 * Client-side MagneticService that runs each call as a blocking transaction on a remote binder.
 * Every method writes the shared interface token and its arguments, transacts with the matching
 * MagneticStub code, and calls readException to rethrow remote failures before reading any result.
 * startMonitoring and stopMonitoring carry a session string; readData and readBlock return the
 * byte array the service wrote.
 */
package com.renletro.magnetic;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MagneticProxy implements MagneticService{

	/**
	 * Binder of the service in the other process; asBinder also returns it.
	 */
	private IBinder remote;
	MagneticProxy(IBinder remote){
		this.remote = remote;
	}
	
	@Override
	public void startMonitoring(String sessionID) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(MagneticStub.DESCRIPTOR);
            _data.writeString(sessionID);
            remote.transact(MagneticStub.TRANSACTION_startMonitoring, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}
	
	@Override
	public void stopMonitoring(String sessionId) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(MagneticStub.DESCRIPTOR);
            _data.writeString(sessionId);
            remote.transact(MagneticStub.TRANSACTION_stopMonitoring, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}
	
	@Override
	public byte[] readData() throws RemoteException {
		 Parcel _data = Parcel.obtain();
		 Parcel _reply = Parcel.obtain();
		 byte[] _result;
	        try {
	            _data.writeInterfaceToken(MagneticStub.DESCRIPTOR);
	            remote.transact(MagneticStub.TRANSACTION_readData, _data, _reply, 0);
	            _reply.readException();
	            // createByteArray returns null when the service sent a null array, so callers must
	            // handle a null result.
	            _result = _reply.createByteArray();
	        } finally {
	            // Both parcels go back to the pool even when transact or readException throws.
	            _reply.recycle();
	            _data.recycle();
	        }
	        return _result;
	}
	
	@Override
	public byte[] readBlock(byte groupNum) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		byte[] _result;
		try {
            _data.writeInterfaceToken(MagneticStub.DESCRIPTOR);
            // groupNum is written as a single byte, matching the readByte in MagneticStub.
            _data.writeByte(groupNum);
            remote.transact(MagneticStub.TRANSACTION_readBlock, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createByteArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
