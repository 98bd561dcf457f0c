package com.renletro.nfc;

import com.renletro.apdu.ApduFrame;
import com.renletro.codec.IdCardParser;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.json.JsonParser;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderLogger;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads the ID card on the phone's NFC through a decode server, on a thread of its own: the card is
 * opened, then each step the server sends (-92 auth, -91 read info) goes to the card and its answer
 * back, until the server sends the card (-14). The servers are the ones set, else the manager
 * service's, tried in turn while one can't be reached. The card goes to readIDSuccess; a failure
 * to handlerError: -4 no ID card, -6 the card failed a step, -5 the server refused a step, -10 no
 * server, -11 none reached, or the server's own access code.
 */
public class NfcCardReader {
	private final CardReaderCallback callback;
	/**
	 * Empty means the manager service's servers are used.
	 */
	private List servers = new ArrayList();
	private IDecodeIDServerListener serverListener;

	public NfcCardReader(CardReaderCallback callback) {
		this.callback = callback;
	}

	public String getAppId() {
		return callback.getManagerInfo().appid();
	}

	/**
	 * The caller's identity, JSON text, sent to the server with each read.
	 */
	public void setIdentity(String value) {
		// Text that is not a JSON object throws IllegalArgumentException; an empty text gives an
		// empty identity.
		callback.getManagerInfo().identity(JsonParser.parseObject(value));
	}

	public void setServerList(List<ReaderServerInfo> servers) {
		// An empty list falls back to the manager service's servers.
		this.servers = servers;
	}

	public void setServerConfig(String server, String password, int port) {
		callback.getManagerInfo().host(server).accessPassword(password).port(port);
	}

	public void setServerListener(IDecodeIDServerListener listener) {
		serverListener = listener;
	}

	public void startReading() {
		Thread thread = new Thread("NfcCardReader") {
			public void run() {
				int result = read();
				// 0 means readIDSuccess was already called. Any other code goes to handlerError on
				// this thread.
				if (result != 0) {
					callback.handlerError(result);
				}
			}
		};
		// A daemon thread, so a read still running does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	private int read() {
		ManagerInfo info = callback.getManagerInfo();
		// The card is opened before any server is contacted, so no server is used without a card.
		byte[] open = callback.openId();
		if (open == null) {
			return -4;
		}
		List list = servers.isEmpty() ? ReaderManagerService.getManager().servers() : servers;
		// Stays -10 only when there are no servers.
		int result = -10;
		// The next server is tried only while the last was unreachable (-11). With servers A, B
		// and C, if A gives -11 and B gives 0, C is not tried.
		for (int i = 0; i < list.size() && (i == 0 || result == -11); i++) {
			ReaderSession session = new ReaderSession(null).setServerInfo((ReaderServerInfo) list.get(i));
			result = exchange(session, info, open);
			// Disconnected after every attempt, success included.
			session.disconnect();
		}
		return result;
	}

	private int exchange(ReaderSession session, ManagerInfo info, byte[] open) {
		int access = session.connect(info);
		if (access != 0) {
			// A negative result is a failed link, counted as unreachable so the next server is
			// tried. A positive one is the server's access code and ends the read.
			return access < 0 ? -11 : access;
		}
		if (serverListener != null) {
			serverListener.getThisServer(session.getServerInfo().host(), session.getServerInfo().port());
		}
		ApduFrame frame = new ApduFrame().setCommand((byte) 0x90).setData(open);
		// At most 20 round trips; a server still sending steps after that gives -5.
		for (int step = 0; step < 20; step++) {
			frame = session.exchangeApdu(frame);
			// A link lost mid-read is also -11, so the next server starts again from the same open
			// data.
			if (frame == null) {
				return -11;
			}
			ReaderLogger.writeLog("NFC CMD:" + Integer.toHexString(frame.getCommand() & 0xFF) + ",status:" + frame.getStatus());
			if (frame.getStatus() != 0) {
				return -5;
			}
			byte command = frame.getCommand();
			// Commands are signed bytes: -14 is 0xF2, -92 is 0xA4 and -91 is 0xA5, the same
			// instructions Reader sends to the card.
			if (command == -14) {
				callback.readIDSuccess(decode(frame.getData()));
				return 0;
			}
			byte[] answer = command == -92 ? callback.authId(frame.getData())
					: command == -91 ? callback.readInfo(frame.getData()) : null;
			if (answer == null) {
				return -6;
			}
			// The card's answer goes back under the command it answers.
			frame = new ApduFrame().setCommand(command).setData(answer);
		}
		return -5;
	}

	/**
	 * The card's data: at 3 its 256-byte text block, at 260 the photo's length (low byte first), at
	 * 262 the photo.
	 */
	private static IdentityCardZ decode(byte[] data) {
		IdentityCardZ card = new IdentityCardZ();
		// Bytes 3 to 258: the 256-byte text block.
		card.originalBytes = Arrays.copyOfRange(data, 3, 259);
		// The whole data is kept in Base64, not just the text block.
		card.originalString = ByteStringEncoder.encode(data);
		Map<String, String> fields = IdCardParser.parse(card.originalBytes, null);
		card.name = fields.get("ID_NAME");
		card.sex = fields.get("ID_GENDER_NAME");
		card.ethnicity = fields.get("ID_NATION_NAME");
		card.birth = fields.get("ID_BIRTHDAY");
		card.birthPrim = card.formatBirth(card.birth);
		card.address = fields.get("ID_ADDRESS");
		card.cardNo = fields.get("ID_NUMBER");
		card.authority = fields.get("ID_ASSIGN_ORG");
		card.periodStart = fields.get("ID_VALID_FROM");
		card.periodEnd = fields.get("ID_VALID_TO");
		// For example "20200101-20400101", or "20200101-长期".
		card.period = card.periodStart + "-" + card.periodEnd;
		card.periodPrim = card.formatPeriod(card.periodStart, card.periodEnd);
		// Low byte first: bytes 0x00 and 0x04 give 1024.
		int size = (data[260] & 0xFF) + ((data[261] & 0xFF) << 8);
		// copyOfRange pads with zeros when the size runs past the end of data.
		card.avatar = Arrays.copyOfRange(data, 262, 262 + size);
		return card;
	}
}
