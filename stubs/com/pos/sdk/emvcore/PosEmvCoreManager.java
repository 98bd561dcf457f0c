/*
 * Stand-in for the POS terminal's EMV core (com.pos.sdk; a device with IC, magnetic stripe and contactless readers
 * and the PBOC kernel). Plain: the card presented is the one a run or a test puts in: its kind (1 IC,
 * 2 contactless, 4 magnetic stripe), a stripe's tracks, a chip's applications and those of them it blocks. A
 * detection reports that card on the main thread when the mask takes its reader (0x1 IC, 0x2 stripe, 0x4
 * contactless), or, when there is none by the timeout, error 1. The kernel's qPBOC flow asks to go online (0) for a
 * contactless card; its IC flow does for the chosen application when the chip holds it and does not block it.
 */
package com.pos.sdk.emvcore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosEmvCoreManager {

	public interface EventListener {
		void onCardDetected(PosEmvCoreManager manager, int type);

		void onError(PosEmvCoreManager manager, int what, int extra);

		void onInfo(PosEmvCoreManager manager, int what, int extra);
	}

	public static volatile int cardKind;
	public static String[] tracks = new String[3];
	public static List<String> apps = new ArrayList<String>();
	public static List<String> blockedApps = new ArrayList<String>();
	/** The application the kernel was told to go on with (0-based), -1 before that. */
	public static int selectedApp = -1;
	private static final PosEmvCoreManager DEFAULT = new PosEmvCoreManager();
	private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	private byte[] transAttr = new byte[4];
	private Handler detection;

	public static PosEmvCoreManager getDefault() {
		return DEFAULT;
	}

	public void registerListener(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(EventListener listener) {
		listeners.remove(listener);
	}

	public void EmvEnvInit() {
		selectedApp = -1;
	}

	public byte[] QPbocGetTerminalTransAttr() {
		return transAttr.clone();
	}

	public void QPbocSetTerminalTransAttr(byte[] attr) {
		transAttr = attr.clone();
	}

	public String EmvGetTermInfo() {
		return "TTQ " + HexFormat.of().formatHex(transAttr);
	}

	public int EmvDevDetect(int mask, int timeoutMs) {
		final int kind = cardKind;
		int reader = kind == 2 ? 0x4 : kind == 4 ? 0x2 : kind;
		final boolean found = (reader & mask) != 0;
		detection = new Handler(Looper.getMainLooper());
		detection.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : listeners) {
					if (found) {
						listener.onCardDetected(PosEmvCoreManager.this, kind);
					} else {
						listener.onError(PosEmvCoreManager.this, 1, 0);
					}
				}
			}
		}, found ? 0 : timeoutMs);
		return 0;
	}

	public void EmvDevRelease() {
		if (detection != null) {
			detection.removeCallbacksAndMessages(null);
		}
	}

	/** A stripe's track (1 to 3), or null when the card has none. */
	public byte[] EmvReadMagData(int track) {
		String data = cardKind == 4 ? tracks[track - 1] : null;
		return data == null ? null : data.getBytes();
	}

	public List<String> EmvGetAppList() {
		return cardKind == 1 ? new ArrayList<String>(apps) : new ArrayList<String>();
	}

	public int EmvSelectApp(int index) {
		if (cardKind != 1 || index < 0 || index >= apps.size()) {
			return -1;
		}
		selectedApp = index;
		return 0;
	}

	public int EmvTrans(long amount) {
		return cardKind == 1 && selectedApp >= 0 && selectedApp < apps.size() && !blockedApps.contains(apps.get(selectedApp)) ? 0 : -1;
	}

	public int QPbocTrans(long amount) {
		return cardKind == 2 ? 0 : -1;
	}
}
