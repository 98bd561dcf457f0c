/*
 * Stand-in for the payment terminal's own services (LED lights, magnetic stripe reader, business
 * provider), which live in another process on the device and are reached over Binder. Plain: it
 * keeps what it is told, and a swiped card is what a test or a run puts into it.
 */
package cn.weipass.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.bizprovider.BizProviderStub;
import com.renletro.bizprovider.Callback;
import com.renletro.leds.LedLightStub;
import com.renletro.magnetic.MagneticStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TerminalService {

	public final Map<Integer, Boolean> lights = new HashMap<>();
	public final Set<String> monitoring = new HashSet<>();
	/** The swiped card: what readData gives, and readBlock's blocks by group. */
	public byte[] data;
	public final Map<Byte, byte[]> blocks = new HashMap<>();
	public final Map<String, Callback> callbacks = new HashMap<>();
	public final Map<String, Integer> options = new HashMap<>();
	/** Each reported event: type, typeInfo, typeMap, custom1, custom2. */
	public final List<Object[]> events = new ArrayList<>();

	/** The binders as a client in another process gets them. */
	public final IBinder leds = remote(new LedLightStub() {
		public void setLightOn(int color, boolean on) {
			lights.put(color, on);
		}

		public boolean checkLight(int color, int position, int len) {
			return Boolean.TRUE.equals(lights.get(color));
		}
	});

	public final IBinder magnetic = remote(new MagneticStub() {
		public void startMonitoring(String sessionID) {
			monitoring.add(sessionID);
		}

		public void stopMonitoring(String sessionID) {
			monitoring.remove(sessionID);
		}

		public byte[] readData() {
			return data;
		}

		public byte[] readBlock(byte groupNum) {
			return blocks.get(groupNum);
		}
	});

	public final IBinder bizProvider = remote(new BizProviderStub() {
		public void registerCallback(String tag, Callback callback) {
			callbacks.put(tag, callback);
		}

		public void setOption(String tag, int option) {
			options.put(tag, option);
		}

		public void reportEvent(int type, String typeInfo, Map typeMap, String custom1, String custom2) {
			events.add(new Object[] { type, typeInfo, typeMap, custom1, custom2 });
		}

		public void cancel(String tag) {
			callbacks.remove(tag);
			options.remove(tag);
		}
	});

	/**
	 * A binder with no local interface that hands each transaction on, so asInterface gives the
	 * proxy and every call goes through a Parcel, as it would across processes.
	 */
	private static IBinder remote(final Binder service) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		};
	}
}
