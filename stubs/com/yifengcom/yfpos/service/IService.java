/*
 * Stand-in for the Yifeng terminal's card service (a device's, bound over AIDL). Its Stub is the service itself,
 * here the terminal: the card in its field is the one a run or a test puts in `Stub.card` (each command it
 * answers, as lower-case hex, and its reply). Opening the field reports whether a card is there (second byte);
 * each reply comes after its length (2 bytes, low byte first).
 */
package com.yifengcom.yfpos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HexFormat;
import java.util.Map;

public interface IService extends IInterface {

	byte[] rfidOpenEx(int timeout) throws RemoteException;

	byte[] rfidApduEx(byte[] apdu, int mode) throws RemoteException;

	void rfidCloseEx() throws RemoteException;

	class Stub extends Binder implements IService {
		static final String DESCRIPTOR = "com.yifengcom.yfpos.service.IService";
		public static volatile Map<String, byte[]> card;
		private volatile boolean open;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IService asInterface(IBinder binder) {
			return binder == null ? null : (IService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public byte[] rfidOpenEx(int timeout) {
			open = card != null;
			return new byte[] { 0, (byte) (open ? 1 : 0) };
		}

		@Override
		public byte[] rfidApduEx(byte[] apdu, int mode) {
			Map<String, byte[]> c = card;
			byte[] reply = open && c != null ? c.get(HexFormat.of().formatHex(apdu)) : null;
			int len = reply == null ? 0 : reply.length;
			byte[] ret = new byte[len + 2];
			ret[0] = (byte) len;
			ret[1] = (byte) (len >> 8);
			if (len > 0) {
				System.arraycopy(reply, 0, ret, 2, len);
			}
			return ret;
		}

		@Override
		public void rfidCloseEx() {
			open = false;
		}
	}
}
