/*
 * Server side of the LED binder link. onTransact checks the token, unpacks arguments in the order
 * LedLightProxy wrote them, calls the subclass method and writes a reply that starts with a
 * no-exception marker. asInterface gives same-process callers the local object and wraps foreign
 * binders in a LedLightProxy.
 */
package com.renletro.leds;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LedLightStub  extends Binder implements LedLightService{

	static final String DESCRIPTOR = "cn.weipass.service.leds.ILedlightService";
	
	/**
	 * These codes and DESCRIPTOR must match the peer process exactly; changing either one routes
	 * calls wrongly or makes enforceInterface reject them.
	 */
	static final int TRANSACTION_setLightOn = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_checkLight = IBinder.FIRST_CALL_TRANSACTION + 1;
    
	/**
	 * Attaching the descriptor lets asInterface hand same-process callers this object.
	 */
	public LedLightStub() {
		this.attachInterface(this, DESCRIPTOR);
	}
	
	public static LedLightService asInterface(IBinder obj) {
		if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null)) && ((iin instanceof LedLightService))) {
            return (LedLightService)iin;
        }
        return new LedLightProxy(obj);
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		 switch (code) {
         case INTERFACE_TRANSACTION:
         {
             reply.writeString(DESCRIPTOR);
             return true;
         }
         case TRANSACTION_setLightOn:
         {
             data.enforceInterface(DESCRIPTOR);
             int led = data.readInt();
             // Any non-zero int reads as true, mirroring the proxy's 1 or 0.
             boolean on = data.readInt() != 0;
             setLightOn(led,on);
             reply.writeNoException();
             return true;
         }
         case TRANSACTION_checkLight:
         {
             data.enforceInterface(DESCRIPTOR);
             int type = data.readInt();
             int timeOn = data.readInt();
             int timeOff = data.readInt();
             boolean result = checkLight(type,timeOn, timeOff);
             reply.writeNoException();
             // The boolean result goes out as 1 or 0 after the no-exception marker, which is the
             // order the proxy reads it in.
             reply.writeInt(result?1:0);
             return true;
         }
         }
         return super.onTransact(code, data, reply, flags);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
