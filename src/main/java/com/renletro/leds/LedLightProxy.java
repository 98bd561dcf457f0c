/*
 * Client-side LedLightService that sends each call as a blocking transaction to a remote binder
 * and waits for the reply. The boolean argument travels as 1 or 0, and checkLight's result comes
 * back the same way as an int.
 */
package com.renletro.leds;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LedLightProxy implements LedLightService{

	private IBinder remote;
	LedLightProxy(IBinder remote){
		this.remote = remote;
	}
	
	@Override
	public void setLightOn(int color, boolean on) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(LedLightStub.DESCRIPTOR);
            _data.writeInt(color);
            _data.writeInt(((on)?(1):(0)));
            remote.transact(LedLightStub.TRANSACTION_setLightOn, _data, _reply, 0);
            // readException rethrows any exception the remote side reported before anything else
            // is read from the reply.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}
	
	@Override
	public boolean checkLight(int type, int timeOn,int timeOff) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(LedLightStub.DESCRIPTOR);
            _data.writeInt(type);
            _data.writeInt(timeOn);
            _data.writeInt(timeOff);
            remote.transact(LedLightStub.TRANSACTION_checkLight, _data, _reply, 0);
            _reply.readException();
            // The stub writes the result after writeNoException, so it must be read after
            // readException; any non-zero value counts as true.
            _result = (0 != _reply.readInt());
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
