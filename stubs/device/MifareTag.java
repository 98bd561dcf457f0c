package device;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stand-in for a MIFARE Classic 1K card tapped on the phone's NFC, a device: the NFC service behind
 * its android.nfc.Tag. Its 64 blocks of 16 bytes are what a test or a run puts in (blocks). Key A
 * is the default key; AUTHENTICATE with it opens the block's sector, and only the sector opened
 * last answers READ and WRITE.
 */
public class MifareTag extends INfcTag.Default {
	public final byte[][] blocks = new byte[64][16];
	private int sector = -1;

	/**
	 * The card as the phone sees it tapped (NfcA, SAK 08), already connected to MifareClassic, as
	 * Robolectric's shadow connects a tag technology without telling the Tag.
	 */
	public Tag tag() {
		Bundle nfcA = new Bundle();
		nfcA.putShort("sak", (short) 0x08);
		nfcA.putByteArray("atqa", new byte[] { 0x04, 0x00 });
		Tag tag = new Tag(new byte[4], new int[] { TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC },
				new Bundle[] { nfcA, new Bundle() }, 1, 0, this);
		tag.setConnectedTechnology(TagTechnology.MIFARE_CLASSIC);
		return tag;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public TransceiveResult transceive(int handle, byte[] command, boolean raw) {
		int block = command[1] & 0xFF;
		byte[] answer = null;
		if (command[0] == 0x60) {
			// Key A opens any sector if it is the default key, whatever that sector's trailer
			// block holds; a real card checks the key stored in the trailer.
			sector = Arrays.equals(Arrays.copyOfRange(command, 6, 12), MifareClassic.KEY_DEFAULT) ? block / 4 : -1;
			answer = sector < 0 ? null : new byte[0];
		} else if (block / 4 == sector && command[0] == 0x30) {
			answer = blocks[block];
		} else if (block / 4 == sector && command[0] == (byte) 0xA0) {
			blocks[block] = Arrays.copyOfRange(command, 2, 18);
			answer = new byte[0];
		}
		return new TransceiveResult(answer == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, answer);
	}
}
