/*
 * Receiving side of the bizProvider binder link, plus the factory that gives callers a usable
 * BizProviderService. A concrete subclass supplies the four methods. onTransact checks the
 * interface token, reads arguments in the order BizProviderProxy wrote them and calls the matching
 * method. asInterface returns the local object when the binder was created in the same process,
 * and otherwise wraps it in a BizProviderProxy.
 */
package com.renletro.bizprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public abstract class BizProviderStub extends Binder implements BizProviderService{

	/**
	 * The proxy writes this interface token and each case below checks it with enforceInterface,
	 * so both sides must use the same string or the call is rejected.
	 */
	static final String DESCRIPTOR = "cn.weipass.service.bizProvider.IBizProviderService";
	
	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION and must stay in step with the peer process,
	 * so reordering them sends calls to the wrong method.
	 */
	static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_reportEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 3;
	
	/**
	 * Attaching the descriptor lets asInterface hand same-process callers this object.
	 */
	public BizProviderStub() {
		this.attachInterface(this, DESCRIPTOR);
	}
	
	public static BizProviderService asInterface(IBinder obj) {
		if (obj == null) {
            return null;
        }
        // queryLocalInterface only finds an object attached under DESCRIPTOR in this process, so a
        // remote binder yields null and falls through to a proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null)) && ((iin instanceof BizProviderService))) {
            return (BizProviderService)iin;
        }
        return new BizProviderProxy(obj);
	}
	
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // None of the call cases writes to the reply, matching the one-way transactions the proxy
        // sends.
        case TRANSACTION_registerCallback:
        {
            data.enforceInterface(DESCRIPTOR);
            String _arg0;
            _arg0 = data.readString();
            IBinder callback = data.readStrongBinder();
            Callback _arg1 = CallbackStub.asInterface(callback);
            registerCallback(_arg0, _arg1);
            return true;
        }
        case TRANSACTION_setOption:
        {
            data.enforceInterface(DESCRIPTOR);
            String _arg0;
            _arg0 = data.readString();
            int _arg1;
            _arg1 = data.readInt();
            setOption(_arg0, _arg1);
            return true;
        }
        case TRANSACTION_reportEvent:
        {
            data.enforceInterface(DESCRIPTOR);
            int type = data.readInt();
            String typeInfo = data.readString();
            // The concrete stub class's class loader resolves any Parcelable or Serializable
            // values inside the map.
            HashMap typeMap = data.readHashMap(this.getClass().getClassLoader());
            String custom1 = data.readString();
            String custom2 = data.readString();
            reportEvent(type,typeInfo, typeMap,custom1,custom2);
            return true;
        }
        case TRANSACTION_cancel:
        {
            data.enforceInterface(DESCRIPTOR);
            String sessionId;
            sessionId = data.readString();
            cancel(sessionId);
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
