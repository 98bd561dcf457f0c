/*
 * The two LED calls offered over binder, carried by LedLightProxy and served by LedLightStub
 * subclasses.
 */
package com.renletro.leds;

import android.os.IInterface;
import android.os.RemoteException;

public interface LedLightService extends IInterface{
	void setLightOn(int color, boolean on) throws RemoteException;
	boolean checkLight(int color, int position,int len) throws RemoteException;
}
