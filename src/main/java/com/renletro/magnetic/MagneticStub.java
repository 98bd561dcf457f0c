/*
 * Server side of the magnetic binder link, and the factory for MagneticService handles. onTransact
 * checks the interface token, reads arguments in the order MagneticProxy wrote them and calls the
 * subclass method. It then writes a no-exception marker followed by any byte-array result.
 * asInterface returns the local object for same-process callers and wraps other binders in a
 * MagneticProxy.
 */
package com.renletro.magnetic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MagneticStub extends Binder implements MagneticService{

	static final String DESCRIPTOR = "cn.weipass.service.magnetic.IMagneticService";
	
	/**
	 * Each code is FIRST_CALL_TRANSACTION plus a fixed offset that the peer process must share, so
	 * the order here has to stay as it is.
	 */
	static final int TRANSACTION_startMonitoring = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_stopMonitoring = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_readData = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_readBlock = IBinder.FIRST_CALL_TRANSACTION + 3;
    
	/**
	 * Attaching the descriptor lets asInterface hand same-process callers this object.
	 */
	public MagneticStub() {
		this.attachInterface(this, DESCRIPTOR);
	}
	
	public static MagneticService asInterface(IBinder obj) {
		if (obj == null) {
            return null;
        }
        // A null here means the binder belongs to another process, so calls must be marshalled
        // through a proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null)) && ((iin instanceof MagneticService))) {
            return (MagneticService)iin;
        }
        return new MagneticProxy(obj);
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		 switch (code) {
         case INTERFACE_TRANSACTION:
         {
             reply.writeString(DESCRIPTOR);
             return true;
         }
         case TRANSACTION_startMonitoring:
         {
             data.enforceInterface(DESCRIPTOR);
             String _arg0;
             _arg0 = data.readString();
             startMonitoring(_arg0);
             reply.writeNoException();
             return true;
         }
         case TRANSACTION_stopMonitoring:
         {
             data.enforceInterface(DESCRIPTOR);
             String _arg0;
             _arg0 = data.readString();
             stopMonitoring(_arg0);
             reply.writeNoException();
             return true;
         }
         case TRANSACTION_readData:
         {
             data.enforceInterface(DESCRIPTOR);
             // The array is written after writeNoException so the proxy can call readException
             // before createByteArray, and a null array is sent as null.
             byte[] _result = this.readData();
             reply.writeNoException();
             reply.writeByteArray(_result);
             return true;
         }
         
         case TRANSACTION_readBlock:
         {
             data.enforceInterface(DESCRIPTOR);
             byte _arg0;
             _arg0 = data.readByte();
             byte[] _result = this.readBlock(_arg0);
             reply.writeNoException();
             reply.writeByteArray(_result);
             return true;
         }
         }
         // Codes not listed above fall through to Binder's default handling.
         return super.onTransact(code, data, reply, flags);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
