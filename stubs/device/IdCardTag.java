package device;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.renletro.apdu.ApduFrame;

import java.util.Arrays;

/**
 * Stand-in for a tag tapped on the phone's NFC (NfcB), a device: the NFC service behind its
 * android.nfc.Tag. With an ID card (card) it answers ATTRIB with one byte (MBLI 0, the CID it is given), and each step APDU of
 * class 80 (90 open, A4 auth, A5 read info) with what the reader stand-in answers that step for the
 * same card, then 9000, or 6A82 when it has nothing to answer. A tag with no ID card answers every
 * command with the bare status 6A82.
 */
public class IdCardTag extends INfcTag.Default {
	private final CardReaderDevice chip = new CardReaderDevice();
	public CardReaderDevice.Card card;

	/**
	 * The tag as the phone sees it tapped. Robolectric's shadow connects a tag technology without
	 * telling the Tag, so the Tag comes already connected to NfcB.
	 */
	public Tag tag() {
		Tag tag = new Tag(new byte[4], new int[] { TagTechnology.NFC_B }, new Bundle[] { new Bundle() }, 1, 0, this);
		tag.setConnectedTechnology(TagTechnology.NFC_B);
		return tag;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public TransceiveResult transceive(int handle, byte[] command, boolean raw) {
		byte[] answer = { 0x6A, (byte) 0x82 };
		if (card != null && command[0] == 0x1D) {
			answer = new byte[] { (byte) (command[8] & 0x0F) };
		} else if (card != null && command[0] == (byte) 0x80) {
			chip.card = card;
			ApduFrame reply = new ApduFrame().parse(chip.answer(new ApduFrame().setCommand(command[1])
					.setData(Arrays.copyOfRange(command, 5, command.length)).toBytes()));
			if (reply.getStatus() == 0) {
				answer = Arrays.copyOf(reply.getData(), reply.getData().length + 2);
				answer[answer.length - 2] = (byte) 0x90;
			}
		}
		return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
	}
}
