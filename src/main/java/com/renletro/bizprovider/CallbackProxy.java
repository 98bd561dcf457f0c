package com.renletro.bizprovider;

import android.os.IBinder;

/**
 * A Callback living in another process, as the service receives it.
 */
class CallbackProxy implements Callback{

	private IBinder remote;
	CallbackProxy(IBinder remote){
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
