package com.renletro.bizprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Caller side of a Callback: subclass it and register the object with the service.
 */
public abstract class CallbackStub extends Binder implements Callback{

	/**
	 * Named after the service's own descriptor.
	 */
	static final String DESCRIPTOR = "cn.weipass.service.bizProvider.ICallback";

	public CallbackStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Same-process binders give the local object; others get a proxy; null gives null.
	 */
	public static Callback asInterface(IBinder obj) {
		if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null)) && ((iin instanceof Callback))) {
            return (Callback)iin;
        }
        return new CallbackProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
