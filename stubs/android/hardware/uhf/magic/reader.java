/*
 * Stand-in for the vendor's UHF tag reader (a device on a serial port, driven through a native library that
 * can't be had here). Plain: the tags in front of it are the PC+EPC hex lines a run or a test puts in m_tags;
 * an inventory reports each on m_handler (what = its byte count, obj = the PC+EPC hex), and the reader keeps
 * the last Select it was sent.
 */
package android.hardware.uhf.magic;

import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class reader {

	public static Handler m_handler;
	public static String m_strPCEPC;
	public static final List<String> m_tags = new CopyOnWriteArrayList<String>();
	// the last Select: parameter byte, bit pointer, mask length in bits, truncate, mask
	public static byte m_selPa, m_maskLenBits, m_truncate;
	public static int m_nPTR;
	public static byte[] m_mask;
	private static volatile Thread m_loop;

	public static void InventoryLables() {
		for (String tag : m_tags) {
			m_handler.obtainMessage(tag.length() / 2, tag).sendToTarget();
		}
	}

	public static void InventoryLablesLoop() {
		m_loop = new Thread() {
			@Override
			public void run() {
				while (m_loop == this) {
					InventoryLables();
					SystemClock.sleep(100);
				}
			}
		};
		m_loop.start();
	}

	public static void StopLoop() {
		m_loop = null;
	}

	public static byte[] stringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static void Select(byte selPa, int nPTR, byte maskLenBits, byte truncate, byte[] mask) {
		m_selPa = selPa;
		m_nPTR = nPTR;
		m_maskLenBits = maskLenBits;
		m_truncate = truncate;
		m_mask = mask;
	}
}
