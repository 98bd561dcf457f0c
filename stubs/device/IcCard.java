package device;

import com.renletro.util.ByteArrayUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an IC card in a reader's slot (a SIM or a bank card), a device. Plain: it answers
 * the APDUs it is sent from the files a test or a run puts on it, by path in hex: a DF (its id, or
 * its name when selected by name; none for the MF) then an EF's id ("2FE2", "7F206F07") or an SFI
 * ("315041592E5359532E444446303101", the PSE's SFI 1). A DF's own file is its FCI.
 * GSM (class A0): SELECT answers 9F and the length of its GET RESPONSE data (GET RESPONSE gives
 * the size, id and kind of the file), READ BINARY, READ and UPDATE RECORD, and F4 writes the two
 * IMSI copies (6F07 under 7F20 and under 7FF0); STK: TERMINAL PROFILE and RESPONSE answer 9000,
 * an ENVELOPE answers 91xx when the card has a proactive command, and FETCH gives it.
 * ISO (class 00): SELECT by id or by name, READ BINARY and READ RECORD by SFI.
 */
public class IcCard {
	public byte[] atr = new byte[0];
	/** Transparent files. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Record files, record 1 first. */
	public final Map<String, List<byte[]>> records = new HashMap<String, List<byte[]>>();
	/** The proactive command the card has for the terminal after an ENVELOPE, null for none. */
	public byte[] proactive;
	/** Whether the card is powered: from powerOn to powerOff. */
	public boolean powered;
	private String df = "", ef;
	private byte[] pending;

	public byte[] transmit(byte[] apdu) {
		boolean gsm = apdu[0] == (byte) 0xA0;
		int p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF, le = apdu.length > 4 ? apdu[4] & 0xFF : 0;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
		String notFound = gsm ? "9404" : "6A82";
		switch (apdu[1] & 0xFF) {
		case 0xA4:
			String id = ByteArrayUtil.bytesToHex(data, 0, 0, Math.min(le, data.length));
			if (p1 == 4 || id.startsWith("7F") || id.equals("3F00")) {
				if (p1 == 4 ? !files.containsKey(id) : !id.equals("3F00") && !has(id)) {
					return sw(notFound);
				}
				df = id.equals("3F00") ? "" : id;
				ef = null;
			} else if (files.containsKey(df + id) || records.containsKey(df + id)) {
				ef = df + id;
			} else {
				return sw(notFound);
			}
			pending = response(id);
			if (gsm) {
				return sw(String.format("9F%02X", pending.length));
			}
			return p1 == 4 ? answer(files.get(id)) : sw("9000");
		case 0xC0:
			return pending == null ? sw("6F00") : answer(Arrays.copyOf(pending, le));
		case 0xB0:
			byte[] file = ef == null ? null : files.get(ef);
			int off = p1 << 8 | p2;
			if (file == null) {
				return sw(gsm ? "9400" : "6986");
			}
			return off + le > file.length ? sw("6700") : answer(Arrays.copyOfRange(file, off, le == 0 ? file.length : off + le));
		case 0xB2:
		case 0xDC:
			List<byte[]> list = records.get(p2 >> 3 == 0 ? ef : df + String.format("%02X", p2 >> 3));
			if (list == null || p1 < 1 || p1 > list.size()) {
				return sw(gsm ? "9402" : "6A83");
			}
			if ((apdu[1] & 0xFF) == 0xB2) {
				return answer(list.get(p1 - 1));
			}
			list.set(p1 - 1, data);
			return sw("9000");
		case 0xF4:
			files.put("7F206F07", Arrays.copyOf(data, 9));
			files.put("7FF06F07", Arrays.copyOfRange(data, 9, 18));
			return sw("9000");
		case 0xC2:
			return sw(proactive == null ? "9000" : String.format("91%02X", proactive.length));
		case 0x12:
			byte[] command = proactive;
			proactive = null;
			return command == null ? sw("6F00") : answer(command);
		case 0x10:
		case 0x14:
			return sw("9000");
		}
		return sw("6D00");
	}

	/** Powers the card on: the MF is selected again, and its ATR is the answer. */
	public byte[] powerOn() {
		powered = true;
		df = "";
		ef = null;
		return atr;
	}

	public void powerOff() {
		powered = false;
	}

	private boolean has(String dir) {
		for (String path : files.keySet()) {
			if (path.startsWith(dir)) return true;
		}
		for (String path : records.keySet()) {
			if (path.startsWith(dir)) return true;
		}
		return false;
	}

	/** GSM's answer to a SELECT: file size, id and kind (1 MF, 2 DF, 4 EF), 22 bytes for a DF, 15 for an EF. */
	private byte[] response(String id) {
		boolean dir = ef == null;
		byte[] r = new byte[dir ? 22 : 15];
		int size = dir ? 0 : files.containsKey(ef) ? files.get(ef).length : records.get(ef).size() * records.get(ef).get(0).length;
		r[2] = (byte) (size >> 8);
		r[3] = (byte) size;
		System.arraycopy(ByteArrayUtil.hexToBytes(id.length() == 4 ? id : "0000"), 0, r, 4, 2);
		r[6] = (byte) (!dir ? 4 : df.isEmpty() ? 1 : 2);
		return r;
	}

	private static byte[] answer(byte[] data) {
		byte[] out = Arrays.copyOf(data, data.length + 2);
		out[data.length] = (byte) 0x90;
		return out;
	}

	private static byte[] sw(String sw) {
		return ByteArrayUtil.hexToBytes(sw);
	}
}
