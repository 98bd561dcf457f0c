package device;

import com.renletro.apdu.ApduFrame;
import com.renletro.util.ByteArrayUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ID card reader, a device (on USB OTG or Bluetooth), which can't be had. Plain:
 * it answers the frames the SDK sends it from what a run or a test puts in: the card on it (none
 * when null), its device code, name and battery voltage. A reply keeps the command, with status 0
 * or 1 (no card, nothing to answer): 0x90 open gives the card's number, 0xA4 auth gives back what
 * it is sent, 0xA5 read info gives the card's data (at 3 its 256-byte text block in UCS-2, at 260
 * the photo's length, low byte first, at 262 the photo), 0x11 power on the card's ATR, 0x12 the
 * card's answer to the APDU, 0x13 power off nothing, 0x26 the name, 0x28 the code, 0xF4 the
 * voltage (a float, low byte first). Its raw commands get no answer.
 */
public class CardReaderDevice {

	public static class Card {
		/** sex and nation are the card's codes ("1", "01"), dates yyyyMMdd. */
		public String name, sex, nation, birth, address, number, authority, validFrom, validTo;
		public byte[] photo = new byte[0], atr = new byte[0];
		/** The card's answers, by APDU in hex. */
		public Map<String, byte[]> apdus = new HashMap<String, byte[]>();
	}

	public Card card;
	public byte[] code = new byte[10];
	public String name = "";
	public float voltage;

	/**
	 * The reply to a frame the SDK sent, null for a raw command.
	 */
	public byte[] answer(byte[] request) {
		if (request[0] != 0x55) {
			return null;
		}
		ApduFrame in = new ApduFrame().parse(request);
		byte[] data = null;
		switch (in.getCommand() & 0xFF) {
		case 0x90: data = card == null ? null : card.number.getBytes(); break;
		case 0xA4: data = card == null ? null : in.getData(); break;
		case 0xA5: data = card == null ? null : info(); break;
		case 0x11: data = card == null ? null : card.atr; break;
		case 0x12: data = card == null ? null : card.apdus.get(ByteArrayUtil.bytesToHex(in.getData(), 0, 0, in.getData().length)); break;
		case 0x13: data = new byte[0]; break;
		case 0x26: data = name.getBytes(); break;
		case 0x28: data = code; break;
		case 0xF4: data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(voltage).array(); break;
		}
		return new ApduFrame().setCommand(in.getCommand()).setParam((byte) (data == null ? 1 : 0))
				.setData(data == null ? new byte[0] : data).toBytes();
	}

	private byte[] info() {
		String text = pad(card.name, 15) + pad(card.sex, 1) + pad(card.nation, 2) + pad(card.birth, 8)
				+ pad(card.address, 35) + pad(card.number, 18) + pad(card.authority, 15) + pad(card.validFrom, 8)
				+ pad(card.validTo, 8) + pad("", 18);
		ByteBuffer b = ByteBuffer.allocate(262 + card.photo.length).order(ByteOrder.LITTLE_ENDIAN);
		b.position(3);
		b.put(text.getBytes(java.nio.charset.StandardCharsets.UTF_16LE)).position(260);
		return b.putShort((short) card.photo.length).put(card.photo).array();
	}

	private static String pad(String s, int n) {
		return String.format("%-" + n + "s", s).substring(0, n);
	}
}
