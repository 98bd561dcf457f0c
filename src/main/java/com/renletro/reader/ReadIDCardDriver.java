/*
 * Drives a card reader to read an identity card through a network session. readId runs
 * driverReaderId on a worker thread and waits up to a timeout. driverReaderId checks the reader,
 * takes servers from ReaderManagerService and retries doReadId, which runs one BtTransactionThread
 * and blocks until readLock is notified. idReturned takes a response frame, decrypts it with
 * keyBytes when required, splits it into text, photo and dn fields, and pushes an IdentityCardZ to
 * the CardInfoListener. The other public methods send single frames for serial number, firmware,
 * name, and contact-card power and APDU exchange, all sharing the one reader.
 */
package com.renletro.reader;

import android.util.Base64;
import android.util.Log;

import com.renletro.util.ByteArrayUtil;
import com.renletro.codec.CardDecryptor;
import com.renletro.codec.IdCardParser;
import com.renletro.apdu.ApduFrame;
import com.renletro.packet.PacketCodec;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.ByteStringEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读卡业务
 * 
 */
public class ReadIDCardDriver {

	public static final int DRIVER_VERSION = 1;// 读卡驱动的版本
	/**
	 * Negative codes are failures; driverReaderId returns at once on -8, -10, -11, zero or any
	 * positive result, and retries the other negatives.
	 */
	public static final int ERR_NO_READER = -1;// 未找到读卡器
	public static final int ERR_READER_BUSY = -2;//设备繁忙
	public static final int ERR_NET_ERROR = -3;//网络错误
	public static final int ERR_NO_ID = -4;//未找到ID卡
	public static final int ERR_SAM_ERROR = -5;//SAM卡错误
	public static final int ERR_READER_ERROR = -6;//读卡器错误
	public static final int ERR_AGAIN = -7;//虚拟读卡器不支持卡片Authentication
	public static final int ERR_READER_OPENID = -8;//服务器返回错误的ID卡Authentication数据
	public static final int ERR_NET_CONNECT = -9; //连不上服务器 
	public static final int ERR_NET_NOSERVER = -10;//服务器没有配置
	public static final int ERR_NET_AUTHFAIL = -11;//鉴权失败
	public static final int ERR_READER_INVALIDSN = -12;//该设备未授权
	public static final int MESSAGE_STATE_CHANGE = 1;// 从读卡驱动传回主窗口的的信息：用于更改状态
	public static final int MESSAGE_READ_ID = 2;// 读身份证信息
	public static final int MESSAGE_STATE_NETWORK = 3;// 网络通讯的状态
	public static final int MESSAGE_READ_IMAGE = 4;// 读身份证图片
	public static final int MESSAGE_READER_STATE = 5;// 读卡器的状态变化
	public static final int MESSAGE_READ_INFO = 6;// 读身份证信息成功
	public static final int STATE_READER_NONE = 0;// 无读卡器
	public static final int STATE_READER_START = 1;// 初始化读卡器
	public static final int STATE_READER_CONNECTING = 2;// 连接读卡器
	public static final int STATE_READER_CONNECTED = 3;// 连接成功
	public static final int STATE_NET_NONE = 4;// 未连接
	public static final int STATE_NET_CONNECTING = 5;// 连接中
	public static final int STATE_NET_CONNECTED = 6;// 已连接
	public static final int STATE_READER_TRANSFORMING = 7;// 传输数据
	public static final int STATE_NET_TRANSFORMING = 8;// 传输数据
	public static final int STATE_OPEN_ID = 10;//Authentication第一步
	public static final int STATE_OPEN_ID_SAM = 11;//Authentication第二步
	public static final int STATE_AUTH_ID = 12;//Authentication第三步
	public static final int STATE_AUTH_ID_SAM = 13;//Authentication第四步
	public static final int STATE_READ_ID = 4;//读Authentication
	public static final int STATE_READ_INFO = 14;//读卡信息
	public static final int STATE_READ_INFO_SAM = 15;//SAM卡处理
	public static final int STATE_READ_INFO_SUCCESS = 16;//成功
	public static final byte CRC_RF_ANDROID=0x10;//安卓设备，需要CRC校验
	public static final byte CMD_RF_READ_6012 = (byte) 0xA2;// 读阅读器固态码
	public static final byte CMD_RF_READ_6002 = (byte) 0xA0;// 读读卡器序列号
	public static final byte CMD_RF_READ_6011 = (byte) 0xA1;// 读身份证信息
	public static final byte CMD_RF_READ_6031 = (byte) 0xA7;// 读版本号
	public static final byte CMD_RF_READ_6013 = (byte) 0xA3;// 读取样本随机数
	public static final byte CMD_RF_RANDOM = (byte) 0xA6;// 请求样本随机数
	public static final byte CMD_RF_EXT_AUTH = (byte) 0xA5;// 外部认证
	public static final byte CMD_RF_INT_AUTH = (byte) 0xA4;// 内部认证
	public static final byte CMD_RF_ID_RESPONSE = (byte) 0xF2;// ID卡验证返回
	public static final byte CMD_RF_ID_RESPONSE_DX = (byte) 0xF3;// ID卡验证返回（电信版）
	public static final byte CMD_RF_ID_RESPONSE_YD = (byte) 0xF4;// ID卡验证返回（移动版）	
	public static final byte CMD_RF_ID_NAME = (byte) 0xF0;// ID卡赛事ID
	public static final byte CMD_RF_ID_IMAGE = (byte) 0xF1;// ID卡验证返回
	public static final byte CMD_RF_RESET_ID = (byte) 0x92;// ID卡上电
	public static final byte CMD_RF_CLOSE_ID = (byte) 0x91;// ID卡下电
	public static final byte CMD_RF_OPEN_ID = (byte) 0x90;// ID卡时钟
	public static final byte CMD_READ_END = (byte) 0xFF;// 读ID结束
	public int reader_channel = READER_CHANNEL_UNKNOWN;
	public static final int READER_CHANNEL_UNKNOWN = 3;
	public static final int READER_CHANNEL_ID = 1;
	public static final int READER_CHANNEL_CARD = 2;

	/**
	 * Cleared to an empty string at the start of every readId.
	 */
	public  String dianxinData = "";

	ReaderManagerService managerService;
	CardInfoListener infoListener;
	ReaderListener stateListener;
	ManagerInfo managerInfo;
	static final UUID emptyUuid = UUID.fromString("");

	/**
	 * Consulted after each failed attempt; when null, the loop in driverReaderId makes a single
	 * pass before the preferred-server fallback.
	 */
	private RetryPolicy retryPolicy;

	/**
	 * Set by closeReader and cleared at the start of readId.
	 */
	boolean closed;

	/**
	 * 自定义鉴权，自定义调度，检查读卡器是否存在
	 */
	public ReadIDCardDriver(CardInfoListener infoAdapter,
			ReaderListener stateAdapter, RetryPolicy tryAdapter,
			ManagerInfo manager, CardReader reader) {
		this.infoListener = infoAdapter;
		this.stateListener = stateAdapter;
		this.retryPolicy = tryAdapter;
		this.managerInfo = manager;
		init();
		// keyBytes is derived from the hex key string only here, so every decryption in idReturned
		// uses the key as it was at construction.
		this.keyBytes = ByteArrayUtil.hexToBytes(manager.key()); // 使用key进行数据解密

		this.reader=reader;
		// Set again in both openReader overloads, since the reader can be reopened.
		reader.setStateAdapter(this.stateListener);
	}
	
	public void closeReader()
	{
		if(reader!=null)
			reader.close();
		closed=true;
	}

	/**
	 * Monitor that doReadId waits on with no timeout; a read returns only after some code calls
	 * notify on it.
	 */
	Object readLock = new Object();
	private CardReader reader = null;

	/**
	 * Guards managerService; driverReaderId waits on it while the service is null.
	 */
	private Object managerLock = new Object();

	/**
	 * 读ID，出现异常时会抛出 IOException 提供给Debug和开发使用
	 * 
	 * @param timeOut
	 *            超时,尽量长一些
	 * @throws IOException
	 */
	public int readId(long timeOut) throws IOException {
		dianxinData = "";
		closed=false;
		// Marks the shared service busy for the whole call, including a timed-out wait, and clears
		// it before returning.
		ReaderManagerService.getManager().setIsBusy(true);
		// Private monitor: the waiter holds it until wait releases it, and the worker must take it
		// to notify, so a fast worker cannot notify before the wait starts.
		final Object object = new Object();
		// Array so the worker can write the result; it stays ERR_SAM_ERROR if driverReaderId
		// throws or has not finished when the wait times out.
		final int[] result = { ERR_SAM_ERROR };
		synchronized (object) {
			// Reset so the listener sees -1 when driverReaderId returns before doReadId copies a
			// delay.
			netDelay = -1;
			new Thread() {
				@Override
				public void run() {
					try {
						result[0] = driverReaderId();
						infoListener.onNetDelayChange(netDelay);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						synchronized (object) {
							object.notify();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();

			try {
				// A timeOut of 0 waits with no limit, as Object.wait defines; after a timeout the
				// worker keeps running and its later result is not seen by this call.
				object.wait(timeOut);
			} catch (InterruptedException e) {
				// Interruption maps to ERR_AGAIN.
				result[0] = ERR_AGAIN;
				e.printStackTrace();
			}
		}
		ReaderManagerService.getManager().setIsBusy(false);
		return result[0];
	}

	long netDelay = 0;

	/**
	 * 自定义鉴权，自定义调度，检查读卡器是否存在
	 */
	final int driverReaderId() {
		// A fresh serial number per read is logged and stored in managerInfo before any reader
		// access.
		GuidUtils.getInstance().newRandom();
		final String signRandom = GuidUtils.getInstance().getCurrentId();
		ReaderLogger.writeLog("正在读取,流水号:"+signRandom);
		managerInfo.setSignRandom(signRandom);

		try {
			// Only checkReader's exception reaches the catch, since readIDPrepare swallows its own
			// errors; a missing or unconnected reader ends the read with ERR_NO_READER before any
			// network use.
			checkReader();// 本地检查读卡器是否存在
			// Packet handshake values are prepared only for one access account.
			if(managerInfo.accessAccount().equals("unicom_china"))readIDPrepare();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("BTReaderDriver", "", e);
			ReaderLogger.writeLog(e.getMessage());
			return ERR_NO_READER;
		}

		ReaderSession session = new ReaderSession(stateListener);
		try {
			synchronized (managerLock) {
				if (managerService == null) {
					managerLock.wait();
				}
			}
			if (managerService == null) {
				return ERR_NET_NOSERVER;
			}
			if (managerService == null) {
				return ERR_NET_NOSERVER;
			}
			// Copied, so a server list replaced through setManagerInfo during the loop does not
			// change the list being walked.
			List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>(
					managerService.servers());
			if (servers == null || servers.size() == 0) {
				return ERR_NET_NOSERVER;
			}

			int retryCount = 0;
			int serverTryCount = 0;
			// Starts at the service's current index and ends after the server just before it, so
			// each server is visited once in rotation.
			int currentServerIndex = managerService.getServerIndex();

			// With 3 servers and start index 1, lastIndex is 0 and attempts go 1,1,2,2,0,0 if the
			// retry policy allows; with start index 0, lastIndex is 2.
			int lastIndex = currentServerIndex > 0 ? currentServerIndex - 1
					: servers.size() - 1;

			int result = -1;

			do {
				if (retryCount == 0) {
					// First attempt; the modulo keeps a stored index beyond the copied list in
					// range.
					session.setServerInfo(servers.get(currentServerIndex % servers.size()));
				} else {
					// 连续失败两次后换下一个服务器
					if (serverTryCount >= 2) {
						// Each server gets two attempts before moving on; reaching lastIndex after
						// its two attempts ends the rotation.
						if (currentServerIndex == lastIndex) {
							break;
						}
						int nextIndex = currentServerIndex + 1;
						if (nextIndex >= servers.size()) {
							nextIndex = 0;
						}
						currentServerIndex = nextIndex;
						ReaderLogger.writeLog(
								session.getServerInfo()
										+ "] 已经连续 2 次失败，切换到下一个服务器");
						Log.d("BTReaderDriver",
								session.getServerInfo()
										+ "] 已经连续 2 次失败，切换到下一个服务器");
						session.setServerInfo(servers.get(currentServerIndex
								% servers.size()));
						serverTryCount = 0;
					}
				}
				try {
					// Short pause before every attempt, the first included.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				ReaderLogger.writeLog(""
						+ session.getServerInfo() + "");
				ReaderLogger.writeLog(""
						+ (retryCount + 1) + "");
				result = doReadId(session);
				// Both counters advance after each attempt; serverTryCount resets on a server
				// change.
				retryCount++;
				serverTryCount++;
				// These results are final and not retried: server-side rejections, 0 and any
				// positive value; other negative codes fall through to the retry policy, which is
				// passed retryCount + 1.
				if (result == ERR_READER_OPENID) {
					return result;
				}
				if (result == ERR_NET_NOSERVER) {
					return result;
				}
				if (result == ERR_NET_AUTHFAIL) {
					return result;
				}
				if (result > 0) {
					return result;
				}
				if (result == 0) {
					return result;
				}
				// 失败或者有网络错误，走重试机制重试
			} while (retryPolicy != null
					&& retryPolicy.tryAgain(retryCount + 1));
			// 如果是 电信的话，不发生自动切换
			if (!managerInfo.accessAccount().equals(
					"china_telecom")
					&& (managerService.getManagerInfo().host() != null && !""
							.equals(managerService.getManagerInfo().host()))) {

				// Fallback after the rotation: each preferred server gets one attempt in list
				// order, unless the account is one specific value or the configured host is empty;
				// only a result of 0 stops early, otherwise the last server's result is returned.
				List<ReaderServerInfo> preferServers = new ArrayList<ReaderServerInfo>(
						managerService.getManagerInfo().preferServers());

				for (int i = 0; i < preferServers.size(); i++) {

					session.setServerInfo(preferServers.get(i));
					result = doReadId(session);
					// 成功则停止重试
					if (result == 0) {
						break;
					}
				}
			}
			// Without the fallback this is the result of the last rotation attempt.
			return result;

		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("BTReaderDriver", "", e);
			ReaderLogger.writeLog(e.getMessage());
		} finally {
			// The session is disconnected on every exit, including the early returns.
			session.disconnect();
		}
		// Reached only after an interrupted wait on managerLock.
		return ERR_SAM_ERROR;
	}

	private int doReadId(ReaderSession session) {

		// No reader gives ERR_NO_READER without starting a thread.
		if (reader == null) {
			return ERR_NO_READER;
		}

		BtTransactionThread transactionThread = new BtTransactionThread(this,
				reader, session);
		try {
			// The thread is started while readLock is held, so a notify that needs readLock cannot
			// happen before wait releases it.
			synchronized (readLock) {
				transactionThread.start();
				readLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Interrupt and closeId run even after a normal notify, so every transaction ends with
			// the card channel closed.
			transactionThread.interrupt();
			reader.closeId();
		}
		// Copied after the wait; readId passes the value from the last attempt to
		// onNetDelayChange.
		netDelay = transactionThread.getNetDelay();

		return transactionThread.getResult();// 读卡的结果
	}

	/**
	 * 检查是否连接着包含读卡器，如果不存在则抛出异常
	 * 
	 * @throws IOException
	 */
	private void checkReader() throws IOException {
		// Only STATE_READER_CONNECTED passes; any other state is logged before the exception.
		if (this.reader != null && this.reader.state() == STATE_READER_CONNECTED)
			return;
		String cause = "";
		if (reader != null) {
			cause = "reader state: " + reader.state();
			ReaderLogger.writeLog(cause);
		} else {
			ReaderLogger.writeLog("reader null");
		}
		throw new IOException("");
	}

	private byte[] keyBytes;

	/**
	 * 打开rf卡
	 */
	public int openReader() {
		// A null reader reports ERR_READER_BUSY rather than ERR_NO_READER.
		if (reader == null) {
			return ERR_READER_BUSY;
		}

		// Each close step swallows its own exception, so a reader that is already closed still
		// reopens.
		try {
			reader.closeId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		reader.setStateAdapter(stateListener);
		// Returns whatever open reports, without mapping it to this class's codes.
		return reader.open();
	}

	public int openReader(String address) {
		if (reader == null) {
			return ERR_READER_BUSY;
		}
		// Unlike openReader(), this does not call closeId first.
		try {
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		reader.setStateAdapter(stateListener);
		 return reader.open(address);
	}

	/**
	 * 读读卡器固件号,出错返回null
	 * 
	 * @throws IOException
	 */
	public String readHardwareVersion() throws IOException {
		checkReader();
		ApduFrame frame = reader.transCmd(new ApduFrame()
				.setCommand((byte) 38).setParam((byte) 0)
				.setTail((byte) 38));
		// A null frame gives null, and a frame without data gives an empty string; text uses the
		// platform default charset.
		if (frame == null) {
			return null;
		}
		String result = "";
		byte[] data = frame.getData();
		if (data != null) {
			result = new String(data);
		}
		return result;
	}

	/**
	 * 读读卡器序列号,出错返回null
	 * 
	 * @throws IOException
	 */
	public String readSN() throws IOException {
		checkReader();
		ApduFrame frame = reader.transCmd(new ApduFrame().setCommand((byte) 40).setParam((byte) 0).setTail((byte) 40));
		if (frame == null) {
			return null;
		}
		byte[] temp = frame.getData();
		// Ten data bytes go to offsets 6..15 of a 16-byte buffer, so the first six bytes stay zero
		// before hex encoding; data shorter than ten bytes throws.
		byte[] result = new byte[16];
		System.arraycopy(temp, 0, result, 6, 10);
		return ByteArrayUtil.bytesToHex(result, 0, 0, 16);
	}

	/**
	 * 获取读卡器名字
	 * 
	 * @throws IOException
	 */
	public String getReaderName() throws IOException {
		String result = "";
		checkReader();
		// Sends the same frame as readSN but treats the data as text.
		ApduFrame frame = reader.transCmd(new ApduFrame().setCommand((byte) 40).setParam((byte) 0).setTail((byte) 40));
		if (frame == null) {
			return null;
		}
		byte[] temp = frame.getData();
		String name = new String(temp);
		StringBuffer sb = new StringBuffer("");
		try {
			// Char 0 is kept, chars 1-3 become decimal from hex, char 4 is kept, char 5 becomes
			// decimal from hex, and the rest becomes decimal padded to five digits; "X01AY2000FF"
			// gives X, 26, Y, 2, 00255, so the result is "X26Y200255".
			sb.append(name.charAt(0))
					.append(String
							.valueOf(Integer.parseInt(name.substring(1, 4), 16)))
					.append(String.valueOf(name.charAt(4)))
					.append(String.valueOf(Integer.parseInt(
							String.valueOf(name.charAt(5)), 16)));
			String s = String.valueOf(Integer.parseInt(
					name.substring(6, name.length()), 16));
			while (s.length() < 5)
				s = "0" + s;
			sb.append(s);
			result += sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or index error returns an empty string, while a missing frame returns
			// null.
			return "";
		}
		return result;
	}

	private void init() {
		// Binds managerInfo to the shared service and keeps the returned service for
		// driverReaderId.
		managerService = ReaderManagerService.getManager().setManagerInfo(
				managerInfo);
		if (stateListener != null) {
			// Listeners start at no reader and no network.
			stateListener.stateChanged(STATE_READER_NONE);
			stateListener.stateChanged(STATE_NET_NONE);
		}

	}

	/**
	 * 读ID回应处理
	 */
	final void idReturned(ApduFrame frame) throws IOException {
		byte[] data = null;
		// Frames with command CMD_RF_ID_RESPONSE_YD are always decrypted; others only when
		// authorise is on and a key is set, otherwise the data is used raw.
		if(frame.getCommand()==CMD_RF_ID_RESPONSE_YD)                   /* 移动版本下 */
		{
			data = new CardDecryptor().decrypt(frame.getData(), keyBytes);
		}
		else {if ( managerInfo.authorise() && managerInfo.key() !=null && !managerInfo.key().equals(""))// 如果有authorise验证的情况下
		{
			data = new CardDecryptor().decrypt(frame.getData(), keyBytes);
		} else {
			data = frame.getData();
		}
		}
		byte[] originalBytes; // 二代证数据，256字节
		IdentityCardZ card = new IdentityCardZ();
		Map<String, String> cardInfo = null;// 通过身份证的各项字段返回展现
		// A null or empty key skips parsing, and the else branch hands only the undecoded frame
		// data to the listener.
		if (managerInfo.key() != null && !managerInfo.key().equals("")) { // 如果key没有内容就直接返回数据

			// One account returns UTF-8 JSON; bytes 3..258 are still copied as originalBytes, so
			// data must hold at least 259 bytes.
			if(managerInfo.accessAccount().equals("china_mobile"))
			{
				originalBytes = new byte[256];
				System.arraycopy(data, 3, originalBytes, 0, 256);
				try {
					String string = new String(data, "UTF-8");
					// A missing JSON field throws JSONException, rethrown as IOException; an
					// encoding error is only printed.
					JSONObject jobj = new JSONObject(string);
					// 给IdentityCardZ赋值
					card.originalString = ByteStringEncoder.encode(data);
					card.originalBytes = originalBytes;
					card.name=jobj.getString("name");//姓名
					card.address=jobj.getString("address");//地址
					card.authority=jobj.getString("authority");//签发机关
					card.birth=jobj.getString("birth");//出生日期
					card.birthPrim=card.formatBirth(jobj.getString("birth"));//格式化后的出生日期
					card.cardNo=jobj.getString("cardNo");//证件号
					card.ethnicity=jobj.getString("ethnicity");//民族
					card.period=jobj.getString("period");//期限
					// period must contain a hyphen, or reading index 1 throws.
					String []periodStrs=card.period.split("-");
					card.periodStart=periodStrs[0];// 起始时间
					card.periodEnd=periodStrs[1];// 结束时间
					card.periodPrim=card.formatPeriod(card.periodStart, card.periodEnd);// 格式化后的有效期限
					card.sex=jobj.getString("");//性别
					// period and birth are overwritten with their formatted forms after the raw
					// values have been used.
					card.period = card.periodPrim;
					card.birth = card.birthPrim;
					if (card.sex.equals("1")) {
						card.sex = "";
					} else
						card.sex = "";
					card.avatar = Base64.decode(jobj.getString("picture"), Base64.DEFAULT);
					card.dn=jobj.getString("");
					card.UUID=jobj.getString("UUID");
					card.nfcSignature=jobj.getString("nfcSignature");
					card.timeTag=jobj.getString("timeTag");
				} catch (JSONException e) {
					throw new IOException(e);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else{
			// Binary layout: bytes 3..258 hold the 256-byte text block decoded by IdCardParser,
			// bytes 260..261 the photo length, the photo from 262, then after three more bytes a
			// 16-byte dn.
			originalBytes = new byte[256];
			System.arraycopy(data, 3, originalBytes, 0, 256);
			cardInfo = IdCardParser.parse(originalBytes, null);
			card.originalString = ByteStringEncoder.encode(data);
			card.originalBytes = originalBytes;
			card.name = cardInfo.get("ID_NAME");
			card.address = cardInfo.get("ID_ADDRESS");
			card.authority = cardInfo.get("ID_ASSIGN_ORG");
			card.birth = cardInfo.get("ID_BIRTHDAY");
			card.birthPrim = card.formatBirth(cardInfo.get("ID_BIRTHDAY"));
			card.cardNo = cardInfo.get("ID_NUMBER");
			card.ethnicity = cardInfo.get("ID_NATION_NAME");
			// period joins both dates with a hyphen, while periodStart and periodEnd keep them
			// separately.
			card.period = cardInfo.get("ID_VALID_FROM") + "-"
					+ cardInfo.get("ID_VALID_TO");
			ReaderLogger.writeLog(card.period);
			card.periodPrim = card.formatPeriod(cardInfo.get("ID_VALID_FROM"),
					cardInfo.get("ID_VALID_TO"));// 格式化后的有效期限
			card.sex = cardInfo.get("ID_GENDER_NAME");
			card.periodStart=cardInfo.get("ID_VALID_FROM");
			card.periodEnd=cardInfo.get("ID_VALID_TO");
			// 照片长度为小端序两字节
			if (data.length < 262) {
				// Too short for the length field, so the method returns without calling any
				// listener.
				ReaderLogger.writeLog("data length: " + data.length);
				return;
			}
			// Little-endian: data[260]=0x00 and data[261]=0x04 give 0 + (4 << 8) = 1024 bytes.
			int pictureLength = (data[260] & 0xFF)
					+ ((data[261] & 0xFF) << 8);
			AppLog.log("BTReaderDriver", "len: " + pictureLength);
			// A length beyond the remaining bytes also returns without notifying listeners.
			if (pictureLength > data.length - 262) {
				ReaderLogger.writeLog("photo length: " + pictureLength
						+ ", data length: " + data.length);
				return;
			}
			byte[] pictureBytes = new byte[pictureLength];
			System.arraycopy(data, 262, pictureBytes, 0,
					pictureBytes.length);
			// 给IdentityCardZ赋值
			card.avatar = pictureBytes;
			// dn is set only if more than three bytes follow the photo; it is the hex text of the
			// 16 bytes after skipping three.
			if (data.length > 262 + pictureBytes.length + 3) {
				byte[] dnBytes = new byte[16];
				System.arraycopy(data, 262 + pictureBytes.length + 3,
						dnBytes, 0, dnBytes.length);
				String dn = ByteArrayUtil.bytesToHex(dnBytes, 0, 0, 16);
				card.dn = dn;
				System.out.println(dn);
			}
			}
			// Listeners get the 256 text bytes, then the photo, then the whole card object, in
			// that order.
			if (infoListener != null) {
				infoListener.idInfoText(card.originalBytes);
				infoListener.idImage(card.avatar);
				ReaderLogger.writeLog("idImageLen:" + card.avatar.length);
				infoListener.idInfo(card);
			}
		}
		else{
			// The frame data is kept both as text in the platform charset and as the raw bytes.
			card.originalStringNotDecode = new String(frame.getData());
			card.originalBytesNotDecode = frame.getData();
			if (infoListener != null) {
				infoListener.idInfo(card);
			}
		}
	}

	/**
	 * 获取当前时间
	 */
	public static String getTime() {
		// A new formatter per call, so no SimpleDateFormat is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * 读身份证一些通讯握手步骤
	 */
	private void readIDPrepare() {
		try {
			// These are static codec settings, so they persist across drivers and reads.
			PacketCodec.setReadType((byte) 0x01);//读ID
			PacketCodec.setCommMode((byte) 0x01);//读写器通讯方式
			PacketCodec.setAuthId((byte) 0x00);//授权ID置为空 0
			PacketCodec.setCompatMode((byte) 0x01);// 兼容ID卡
			PacketCodec.setEdition((byte) 0x06);//标准版
			// readSN may throw or return null; any Throwable is swallowed, and fields set before
			// the failure stay set.
			String deviceID=readSN();
			//置入设备ID
			PacketCodec.setDeviceId(ByteArrayUtil.hexToBytes(deviceID));
			//号码补齐为偶数位后转码
			PacketCodec.setCardNumber(ByteArrayUtil.hexToBytes(cardNumber.length() % 2 != 0 ? cardNumber
					+ "0" : cardNumber));
			// The card number first gets a trailing 0 when its length is odd, e.g. "123" becomes
			// "1230" and two bytes; sign data is the hex of the device ID followed by the time
			// text.
			String time = getTime();
			PacketCodec.setSignData(ByteArrayUtil.hexToBytes(deviceID + time));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private String cardNumber = "";

	public void setManagerInfo(List<ReaderServerInfo> list) {
		// Replaces the service's server list; each read copies the list at its start, so a change
		// applies from the next read.
		managerService.setServers(list);
	}

	/**
	 * power卡
	 * @throws IOException
	 */
	public byte[] cardPowerOn() throws IOException
	{
		checkReader();

		// A missing frame or a non-zero status throws.
		ApduFrame frame=reader.cardPowerOn();
		if(frame==null||frame.getStatus()!=0)
			throw new IOException("");
		
		return frame.getData();
	}
	
	public void cardPowerOff() throws IOException
	{
		
		checkReader();

		// The response is ignored; only a missing or unconnected reader raises an error.
		reader.transCmd(new ApduFrame().setCommand((byte)19).setParam((byte) 0).setTail((byte)19));
	}
	
	
	/**
	 * 传送卡命令
	 * @param command
	 * @throws IOException
	 */
	public byte[] transmitCard(byte[] command) throws IOException
	{
		checkReader();

		// The command bytes travel as the frame's data through transmitAPDU rather than transCmd;
		// any non-zero status throws.
		ApduFrame frame=reader.transmitAPDU(new ApduFrame().setCommand((byte)18).setParam((byte) 0).setData(command));
		
		if(frame==null||frame.getStatus()!=0)
			throw new IOException("TransmitCard失败");
		
		return frame.getData();
	}
}
