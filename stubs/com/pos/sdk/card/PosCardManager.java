/*
 * Stand-in for the POS terminal's card reader service (com.pos.sdk; a device). Plain: the card in front of it is
 * the one a run or a test puts in `card`: each command it answers, as lower-case hex, and what the terminal hands
 * back for it (for an IC card's APDU, the data then the status word). A detection reports that card on the main
 * thread, or, when there is none by the timeout, error 1.
 */
package com.pos.sdk.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosCardManager {

	public interface EventListener {
		void onInfo(PosCardManager manager, int what, int extra);

		void onError(PosCardManager manager, int what, int extra);

		void onCardDetected(PosCardManager manager, int category);
	}

	public static volatile Map<String, byte[]> card;
	private static final PosCardManager DEFAULT = new PosCardManager();
	private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	private Handler detection;
	private boolean open;

	public static PosCardManager getDefault() {
		return DEFAULT;
	}

	public int open(int type, Bundle options) {
		open = true;
		return 0;
	}

	public int close() {
		open = false;
		if (detection != null) {
			detection.removeCallbacksAndMessages(null);
		}
		return 0;
	}

	public void registerListener(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(EventListener listener) {
		listeners.remove(listener);
	}

	public int detectCard(Bundle options, int timeoutMs) {
		if (!open) {
			return -1;
		}
		final int category = options.getInt("picccard-mode");
		detection = new Handler(Looper.getMainLooper());
		detection.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : listeners) {
					if (card != null) {
						listener.onCardDetected(PosCardManager.this, category);
					} else {
						listener.onError(PosCardManager.this, 1, 0);
					}
				}
			}
		}, card != null ? 0 : timeoutMs);
		return 0;
	}

	public int resetCard() {
		return open && card != null ? 0 : -1;
	}

	public void removeCard(Bundle options) {
	}

	public int transmitApduToCard(byte[] apdu, int len, PosByteArray data, PosByteArray sw) {
		byte[] reply = reply(apdu, len);
		if (reply == null || reply.length < 2) {
			return -1;
		}
		data.buffer = reply.length > 2 ? Arrays.copyOf(reply, reply.length - 2) : null;
		sw.buffer = Arrays.copyOfRange(reply, reply.length - 2, reply.length);
		return 0;
	}

	public int SidCardTransmitCmd(byte[] apdu, PosByteArray out) {
		out.buffer = reply(apdu, apdu.length);
		return out.buffer == null ? -1 : 0;
	}

	private byte[] reply(byte[] apdu, int len) {
		Map<String, byte[]> c = card;
		return open && c != null ? c.get(HexFormat.of().formatHex(apdu, 0, len)) : null;
	}
}
