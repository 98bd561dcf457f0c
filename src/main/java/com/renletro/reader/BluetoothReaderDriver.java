/*
 * Drives an identity-card reader over a ReaderLink: it opens the link, runs sessions against a
 * list of key servers with retries, decodes card replies for the listeners, and sends single-frame
 * commands to the reader. runWithTimeout is the entry point. It starts a worker thread that may
 * first fetch a reader key over a raw socket, then calls connectWithRetry, which picks servers and
 * calls runConnection for each attempt. runConnection starts a CommandRunner and blocks on
 * threadLock until it is notified. openLink or openLinkByName must run first, because checkReady
 * and runConnection need link to be set and connected.
 */
package com.renletro.reader;

import android.util.Base64;
import android.util.Log;

import com.renletro.apdu.ApduFrame;
import com.renletro.bluetooth.Reader;
import com.renletro.codec.CardDecryptor;
import com.renletro.codec.IdCardParser;
import com.renletro.nfc.ByteStringEncoder;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.packet.PacketCodec;
import com.renletro.util.ByteArrayUtil;
import com.renletro.as.LengthDecoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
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
 * 连接阅读器
 * 外部调用
 *
 */
public class BluetoothReaderDriver{
	/**
	 * 信息获取回调方法
	 */
	CardInfoListener cardInfoListener;
	/**
	 * 阅读器状态回调方法
	 */
	ReaderListener stateListener;
	/**
	 * 重连策略
	 */
	private RetryPolicy retryPolicy;
	/**
	 * 设备ID
	 */
	private String deviceId = "";
	/**
	 * 厂商信息类
	 */
	ManagerInfo managerInfo;
	/**
	 * 关闭标志
	 */
	boolean closed;
	/**
	 * 阅读器通信类
	 */
	private ReaderLink link = null;

	/**
	 * Set by initManager from the shared manager; connectWithRetry waits on managerLock while it
	 * is null.
	 */
	ReaderManagerService managerService;
	/**
	 * runConnection blocks on this monitor after starting a CommandRunner, and the runner is given
	 * this driver.
	 */
	Object threadLock = new Object();
	private Object managerLock = new Object();
	/**
	 * First probe reply longer than 2 bytes; probeReader and readShortId reuse it instead of
	 * querying the reader again.
	 */
	public byte[] cachedResponse;
	public int readerType = 3;
	/**
	 * 网络延时
	 */
	long netDelay = 0;
	/**
	 * 最后得到的结果
	 */
	public String lastResult = "";
	/**
	 * Status of the latest runConnection inside connectWithRetry; -7 matches the default result of
	 * runWithTimeout.
	 */
	private int lastStatus = -7;
	/**
	 * Set by probeReader; when true, disconnect sends a fixed frame to the reader before closing
	 * the link.
	 */
	boolean heartbeatEnabled = false;
	static final UUID EMPTY_UUID = UUID.fromString("");
	/**
	 * 阅读器对象
	 */
	private Reader cardReader = new Reader();

	/**
	 * Four bytes taken from the probe reply at offset 4, filled in by readShortId.
	 */
	public String shortId = "";
	/** secret key used to decrypt */
	private byte[] sessionKey;
	private String[] values = new String[] { "", "", "", "", "" };
	/**
	 * Servers tried before the manager's own list; connectWithRetry copies it, so the caller's
	 * list is never modified.
	 */
	private List preferredServers;

	IDecodeIDServerListener decodeListener;

	/**
	 *  创建阅读器驱动
	 * @param sn			阅读器的序列号
	 * @param cardInfoListener	信息处理回调
	 * @param stateListener		阅读器状态回调
	 * @param managerInfo			开发者信息
	 */
	public BluetoothReaderDriver(String sn, CardInfoListener cardInfoListener,
			ReaderListener stateListener, RetryPolicy retryPolicy,ManagerInfo managerInfo) {

		// The fields must be set before initManager, which hands managerInfo to the shared
		// manager; sessionKey is the hex-decoded key that decodeIdCard decrypts with.
		this.deviceId = sn;
		this.cardInfoListener = cardInfoListener;
		this.stateListener = stateListener;
		this.retryPolicy = retryPolicy;
		this.managerInfo = managerInfo;
		initManager();
		sessionKey = ByteArrayUtil.hexToBytes(managerInfo.key());
	}
	
	/**
	 * 在线程中执行会话，等待结束后返回状态
	 * @param session
	 * @return
	 */
	private int runConnection(ReaderSession session) {
		// No link means neither open method was called, so no runner thread is started.
		if (link == null) {
			return ReadIDCardDriver.ERR_NO_READER;
		}

		CommandRunner runner = new CommandRunner(this,link, session);

		try {
			// The runner is started while this thread holds the lock, so it cannot notify on
			// threadLock until wait has released the lock, and the notify cannot be lost.
			synchronized (threadLock) {
				runner.start();
				try {
					threadLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable t) {
		}
		// Stops the runner if it is still busy after the wait returns; its delay and status are
		// read afterwards.
		runner.interrupt();
		netDelay = runner.getNetDelay(); // 网络延时时间
		return runner.getStatus(); // 正常return status为0
	}

	/**
	 * 解析身份证信息并回调
	 * @param card
	 */
	void decodeIdCard(ApduFrame card) throws IOException {
		byte[] cardData;
		// The payload is decrypted with sessionKey when the command byte is -12, or when
		// authorise() is set and the key is non-empty; otherwise it is used as is.
		if (card.getCommand() == -12) {
			cardData = new CardDecryptor().decrypt(card.getData(), sessionKey);
		} else if (managerInfo.authorise() && managerInfo.key() != null && !managerInfo.key().equals("")) {
			cardData = new CardDecryptor().decrypt(card.getData(), sessionKey);
		} else {
			cardData = card.getData();
		}

		IdentityCardZ idinfo = new IdentityCardZ();
		// Fields are only parsed when a key is configured; otherwise the raw payload is passed on
		// undecoded in the else branch.
		if(managerInfo.key() != null && !managerInfo.key().equals("")){
			// For this account value the whole payload is read as UTF-8 JSON. The period must
			// contain '-', as in "20200101-20300101", which gives start "20200101" and end
			// "20300101". Birth and period are then replaced by their formatted forms, and a
			// JSONException is rethrown as IOException.
			if (managerInfo.accessAccount().equals("china_mobile")) {
					byte[] textBytes = new byte[256];
					System.arraycopy(cardData, 3, textBytes, 0, 256);
					try {
						String text = new String(cardData, "UTF-8");
						JSONObject json = new JSONObject(text);
						idinfo.originalString = ByteStringEncoder.encode(cardData);
						idinfo.originalBytes = textBytes;
						idinfo.name = json.getString("name");
						idinfo.address = json.getString("address");
						idinfo.authority = json.getString("authority");
						idinfo.birth = json.getString("birth");
						idinfo.birthPrim = idinfo.formatBirth(json.getString("birth"));
						idinfo.cardNo = json.getString("cardNo");
						idinfo.ethnicity = json.getString("ethnicity");
						idinfo.period = json.getString("period");
						String[] time = idinfo.period.split("-");
						idinfo.periodStart = time[0];
						idinfo.periodEnd = time[1];
						idinfo.periodPrim = idinfo.formatPeriod(idinfo.periodStart, idinfo.periodEnd);
						idinfo.sex = json.getString("");
						idinfo.period = idinfo.periodPrim;
						idinfo.birth = idinfo.birthPrim;
						if(idinfo.sex.equals("1")){
							idinfo.sex="";
						}else {
							idinfo.sex="";
						}
						idinfo.avatar = Base64.decode(json.getString("picture"), Base64.DEFAULT);
						idinfo.dn = json.getString("");
						idinfo.UUID = json.getString("UUID");
						idinfo.nfcSignature = json.getString("nfcSignature");
						idinfo.timeTag = json.getString("timeTag");

					} catch (JSONException e) {
						throw new IOException(e);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			} else {
				// Binary layout: bytes 3 to 258 are a 256-byte text block for IdCardParser, bytes
				// 260-261 give the photo length, and the photo starts at 262. A payload shorter
				// than 262 bytes makes these reads throw.
				byte[] textBytes = new byte[256];
				System.arraycopy(cardData, 3, textBytes, 0, 256);

				Map fields = IdCardParser.parse(textBytes,null);
				idinfo.originalString = ByteStringEncoder.encode(cardData);
				idinfo.originalBytes = textBytes;
				idinfo.name = (String)fields.get("ID_NAME");
				idinfo.address = (String)fields.get("ID_ADDRESS");
				idinfo.authority = (String)fields.get("ID_ASSIGN_ORG");
				idinfo.birth = (String)fields.get("ID_BIRTHDAY");
				idinfo.birthPrim= idinfo.formatBirth((String)fields.get("ID_BIRTHDAY"));
				idinfo.cardNo = (String)fields.get("ID_NUMBER");
				idinfo.ethnicity = (String)fields.get("ID_NATION_NAME");

				idinfo.period = ((String)fields.get("ID_VALID_FROM"))+"-"+ ((String)fields.get("ID_VALID_TO"));
				ReaderLogger.writeLog(idinfo.period);
				idinfo.periodPrim= idinfo.formatPeriod(((String)fields.get("ID_VALID_FROM")),((String)fields.get("ID_VALID_TO")));

				idinfo.sex = (String)fields.get("ID_GENDER_NAME");

				idinfo.periodStart = (String)fields.get("ID_VALID_FROM");
				idinfo.periodEnd = (String)fields.get("ID_VALID_TO");

				// 照片长度为小端序两字节
				int pictureDataLength = (cardData[260] & 0xff) + ((cardData[261] & 0xff) << 8);
				Log.d("BTReaderDriver", "len: " + pictureDataLength);
				// Clamps the claimed length to the bytes that are actually there; for a 1200-byte
				// payload a claim of 1024 becomes 1200 - 262 = 938.
				if (pictureDataLength > cardData.length - 262) {
					pictureDataLength = Math.max(0, cardData.length - 262);
				}

				byte[] picture = new byte[pictureDataLength];
				System.arraycopy(cardData, 262, picture, 0, picture.length);
				idinfo.avatar = picture;
				// dn is filled only if 3 skipped bytes plus 16 bytes follow the photo; a 1024-byte
				// photo needs a payload of at least 1305 bytes.
				if (cardData.length >= pictureDataLength + 262 + 3 + 16) {
					byte[] dnBuffer = new byte[16];
					System.arraycopy(cardData, pictureDataLength + 262 + 3, dnBuffer, 0, dnBuffer.length);
					idinfo.dn = ByteArrayUtil.bytesToHex(dnBuffer, 0, 0, 16);
					System.out.println(idinfo.dn);
				}
			}
			// Listeners receive the text block, then the photo, then the whole object, in that
			// order.
			if (cardInfoListener != null) {
				cardInfoListener.idInfoText(idinfo.originalBytes);
				cardInfoListener.idImage(idinfo.avatar);
				ReaderLogger.writeLog("idImageLen:" + idinfo.avatar.length);
				cardInfoListener.idInfo(idinfo);
			}

		}else{
			// Without a key the payload is kept both as bytes and as a string in the platform
			// default charset.
			idinfo.originalStringNotDecode = new String(card.getData());
			idinfo.originalBytesNotDecode = card.getData();
			if (cardInfoListener != null) {
				cardInfoListener.idInfo(idinfo);
			}
		}


	}


	/**
	 * 连接密钥中心，获取密钥
	 * @param request
	 * @param address
	 * @param port
	 * @return
	 */
	final byte[] exchangeWithServer(byte[] request, String address, int port) {

		// Sends the request and reads one reply frame: a 2-byte head, a 2-byte length, two command
		// bytes, a body of length - 2 bytes and one tail byte. Only the body is returned; for
		// example, length 18 gives a 16-byte body. Any socket or IO failure is logged and null is
		// returned.
		Socket socket = null;
		DataOutputStream output = null;
		DataInputStream input = null;
		byte[] result = null;
		try {
			socket = new Socket();
			socket.setTrafficClass(0x12);
			socket.setReceiveBufferSize(64);
			socket.setSendBufferSize(64);
			socket.setTcpNoDelay(true); //启用/禁用 TCP_NODELAY（开启/关闭 Nagle 算法）
			// Reads time out after 7 s, and the connect below gives up after 4 s.
			socket.setSoTimeout(7000);
			socket.bind(null);
			socket.connect(new InetSocketAddress(address, port), 4000);
			Log.e("",address+":"+port);

			output = new DataOutputStream(socket.getOutputStream());
			output.write(request, 0, request.length);
			output.flush();
			input = new DataInputStream(socket.getInputStream());

			if (input != null) {
				byte[] head = new byte[2];
				input.readFully(head);
				byte[] lengthBytes = new byte[2];
				input.readFully(lengthBytes);
				int length = LengthDecoder.bytesToInt(false, 0, 2, lengthBytes);
				// A length under 2 would make the body size negative.
				if (length < 2 || length > 0xffff) {
					throw new IOException("返回长度无效: " + length);
				}
				byte cla = input.readByte();
				byte ins = input.readByte();
				byte[] body = new byte[length - 2];
				input.readFully(body);
				byte tail = input.readByte();
				ApduFrame returned = new ApduFrame().setCommand(cla).setParam(ins).setHeader(head).setTail(tail).setData(body);
				Log.d("BTReaderDriver", "return key length:" + returned.toBytes().length);
				result = returned.getData();
			} else {
				throw new IOException("无法获取输入流");
			}
		} catch (SocketException socketException) {
			socketException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			// Streams and socket are closed on every path, whether the call succeeded or failed.
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
		return result;
	}

	public static String formatNow() {
		return (new SimpleDateFormat("", Locale.getDefault()))
				.format(new Date());
	}

	/**
	 * Registers managerInfo with the shared manager and reports both reader and network as not yet
	 * available.
	 */
	private void initManager() {
		managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);
		if (stateListener != null) {
			stateListener.stateChanged(ReadIDCardDriver.STATE_READER_NONE);
			stateListener.stateChanged(ReadIDCardDriver.STATE_NET_NONE);
		}
	}

	/**
	 * 按照重试策略重试连接密钥中心
	 * @return
	 */
	final int connectWithRetry() {
		// tryCountPNorm counts all attempts, and tryCountPServ counts consecutive attempts on the
		// current server.
		ReaderSession session = null;
		boolean preference = true;
		int tryCountPNorm = 0;
		int tryCountPServ = 0;
		java.util.List servers = null;

		// A fresh random id is stored in managerInfo before every connection run.
		GuidUtils.getInstance().newRandom();
		String signRandom = GuidUtils.getInstance().getCurrentId();
		ReaderLogger.writeLog(""+signRandom);
		managerInfo.setSignRandom(signRandom);

		// Fails with ERR_NO_READER before any server work if the reader is not connected; for one
		// account value the packet codec is configured first.
		try {
			checkReady();
			if (managerInfo.accessAccount().equals("unicom_china")) {
				configureReader();
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
			Log.e("BTReaderDriver", "", ioException);
			ReaderLogger.writeLog(ioException.getMessage());
			return ReadIDCardDriver.ERR_NO_READER;
		}
		session = new ReaderSession(stateListener);
		try {
			synchronized (managerLock) {
				if (null == managerService) {
					managerLock.wait();
				}
			}
			if (null == managerService) {
				return ReadIDCardDriver.ERR_NET_NOSERVER;
			}

			// Order of candidates: preferred servers first, then the manager's servers, which are
			// added only when a host is configured.
			if (null == preferredServers) {
				servers = new ArrayList();
			} else {
				servers = new ArrayList(preferredServers);
			}

			if (managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals("")) {
				if (managerService.servers()!= null && managerService.servers().size()!= 0 ) {
					servers.addAll(new ArrayList(managerService.servers()));
				}
			}

			if (null == servers || servers.size() == 0) {
				return ReadIDCardDriver.ERR_NET_NOSERVER;
			}

			// Rotation starts at the saved index, and lastIdx is the server just before it,
			// wrapping around. With 3 servers and idx 1, lastIdx is 0 and the order is 1, 2, 0.
			int idx = managerService.getServerIndex();
			int currentIdx = idx;
			int lastIdx = (idx>0) ? (idx-1): (servers.size()-1);
			closed = false;
			while (true) {
				// The first attempt uses the starting server. Later attempts move on after 2
				// consecutive tries on the same server, wrapping to 0, and the loop ends once the
				// server that has used up its tries is lastIdx.
				if (tryCountPNorm == 0) {
					session.setServerInfo((ReaderServerInfo) servers.get(currentIdx % servers.size()));
				} else {
					if (tryCountPServ >= 2) {
						if (currentIdx == lastIdx) {
							break;
						} else {
							currentIdx++;
							if(currentIdx >= servers.size()){
								currentIdx=0;
							}
							ReaderLogger.writeLog(""+session.getServerInfo() + "] 已经连续 2 次失败，切换到下一个服务器");
							Log.d("BTReaderDriver", ""+session.getServerInfo() + "] 已经连续 2 次失败，切换到下一个服务器");
							session.setServerInfo((ReaderServerInfo) servers.get(currentIdx% servers.size()));
							tryCountPServ = 0;
						}
					}
				}

				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {

				}
				ReaderLogger.writeLog(""+session.getServerInfo()+"");
				ReaderLogger.writeLog(""+(tryCountPNorm+1)+"");
				lastStatus = runConnection(session);
				tryCountPNorm++;
				tryCountPServ++;
				Log.d("BTReaderDriver", "tryCountPServ:" + tryCountPServ);

				// ERR_READER_OPENID ends the call only on the first attempt, because preference is
				// cleared once a retry happens.
				if (preference && lastStatus == ReadIDCardDriver.ERR_READER_OPENID) {
					return lastStatus;
				}
				// Positive statuses, no-server and auth failure end the call without further
				// retries.
				if(lastStatus == ReadIDCardDriver.ERR_NET_NOSERVER||lastStatus == ReadIDCardDriver.ERR_NET_AUTHFAIL || lastStatus > 0){
					return lastStatus;
				}
				// On success the index is saved, so the next call starts from the server that
				// worked.
				if (lastStatus == 0) {
					managerService.saveServerIndex(currentIdx);//存储服务器index
					return lastStatus;
				}
				// Retries continue while the policy accepts the next count and disconnect has not
				// set closed.
				if (retryPolicy!= null && retryPolicy.tryAgain(tryCountPNorm+1)&& !closed) {
					// reconnect
					preference = false;
					continue;
				}
				break;
			}

			// After the rotation fails, and unless the account has this value, each entry of
			// preferServers() is tried once, stopping at the first success.
			if(!managerInfo.accessAccount().equals("china_telecom")&&managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals("")){

				java.util.List preferServers = new ArrayList(managerService.getManagerInfo().preferServers());
				for (idx = 0; idx < preferServers.size(); ++idx) {
					session.setServerInfo((ReaderServerInfo) preferServers.get(idx));
					lastStatus = runConnection(session);
					if (lastStatus == 0) { // 连接成功跳出循环
						break;
					}
				}
			}
			return lastStatus;

		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
			Log.e("BTReaderDriver", "", interruptedException);
			ReaderLogger.writeLog(interruptedException.getMessage());
		} finally {
			// Runs on every return path, so both the link and the session are closed.
			disconnect();
			session.disconnect();
		}
		// Reached only when the wait above is interrupted.
		return ReadIDCardDriver.ERR_SAM_ERROR;
	}

	/**
	 * Throws IOException unless link exists and reports the connected state; the state is logged
	 * first.
	 */
	private void checkReady() throws IOException{
		if (link == null || link.getState() != ReadIDCardDriver.STATE_READER_CONNECTED) {
			if (link != null) {
				ReaderLogger.writeLog("reader state: " + link.getState());
			} else {
				ReaderLogger.writeLog("reader null");
			}

			throw new IOException("");
		}
	}

	/**
	 * Sets static PacketCodec fields from the reader's device code. deviceId gets a trailing "0"
	 * if its length is odd, so "ABC" becomes "ABC0" before hex conversion. Any error is only
	 * printed.
	 */
	private void configureReader() {
		try {
			PacketCodec.setReadType((byte)1);
			PacketCodec.setCommMode((byte)1);
			PacketCodec.setAuthId((byte)0);
			PacketCodec.setCompatMode((byte)1);
			PacketCodec.setEdition((byte)6);
			String s = readDeviceCode();
			PacketCodec.setDeviceId(ByteArrayUtil.hexToBytes(s));
			String deviceId = this.deviceId;
			if(deviceId.length()%2!=0){
				deviceId = deviceId+"0";
			}
			PacketCodec.setCardNumber(ByteArrayUtil.hexToBytes(deviceId));
			PacketCodec.setSignData(ByteArrayUtil.hexToBytes(s + BluetoothReaderDriver.formatNow()));
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * 重新创建阅读器连接并打开
	 * @return 连接结果
	 */
	
	public int openLink() {
		// Any previous link is closed and replaced, so each call starts from a new ReaderLink;
		// open()'s result is returned.
		if (link == null) {
			link = new ReaderLink(stateListener);
		} else {
			try {
				link.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			link = new ReaderLink(stateListener);
		}
		return link.open();
	}
    //蓝牙驱动连接方法
	public int runWithTimeout(long timeout) throws IOException {
		// results lets the worker hand back its status; if the worker has not finished within
		// timeout, -7 is returned. The worker is started under lockObject, so its notify cannot
		// come before wait. disconnect runs on both sides, and the manager is marked busy for the
		// duration.
		lastResult = "";
		closed = false;

		ReaderManagerService.getManager().setIsBusy(true);

		final Object lockObject = new Object();
		final int[] results = new int[2];
		results[0] = -7;
		synchronized (lockObject) {
			netDelay = -1;
			new Thread() {
				public void run() {
					try {
						// For this account value, the short-id request goes to the first server of
						// theSetServer(), and the returned key is given to Reader.setKey before
						// connecting.
						if (managerInfo.accessAccount()!= null&&managerInfo.accessAccount().equals("china_telecom")) {
							byte[] request = readShortId();
							if (request != null && request.length > 0) {
								ReaderServerInfo address = (ReaderServerInfo) managerInfo.theSetServer().get(0);
								byte[] keys = exchangeWithServer(request,  address.host(), address.port());
								setReaderKey(keys);
							}
						}

						results[0] = connectWithRetry();
						// netDelay is -1 here unless runConnection has set it.
						cardInfoListener.onNetDelayChange(netDelay);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						synchronized (lockObject) {
							disconnect();
							lockObject.notify();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			try {
				lockObject.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				disconnect();
			}
		}
		ReaderManagerService.getManager().setIsBusy(false);
		return results[0];
	}

	/**
	 * Same replacement of the link as openLink, but it opens by name.
	 */
	public int openLinkByName(String str) {
		if (link == null) {
			link = new ReaderLink(stateListener);
		} else {
			try {
				link.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			link = new ReaderLink(stateListener);
		}
		return link.openByName(str);
	}

	public void setDecodeListener(IDecodeIDServerListener listener) {
		this.decodeListener = listener;
	}

	public void setPreferredServers(java.util.List list) {
		preferredServers = list;
	}

	/**
	 * Wraps caller data in a frame with command 0x12; a null reply or a non-zero status becomes an
	 * IOException.
	 */
	public byte[] transmitCard(byte[] apduFrame) throws IOException {
		checkReady();
		ApduFrame res = link.transmit(new ApduFrame().setCommand((byte)0x12).setParam((byte)0).setData(apduFrame));
		if(res == null || res.getStatus() != 0){
			throw new IOException("TransmitCard失败");
		}
		return res.getData();
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		// The fixed frame is sent only while closed is false, and closed is then set to true,
		// which also stops the retry loop in connectWithRetry; a later call only closes the link
		// again.
		try {
			if (link != null) {
				if (!closed) {
					if (heartbeatEnabled) {
						byte[] poisonpill = new byte[] { 0xa, 0x0, 0x0, 0x5, 0x0 };
						link.send_cmd_to_reader(poisonpill);
					}
					Log.d("BTReaderDriver", "");
				}
				link.close();
			}
			closed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setReaderKey(byte[] key) {
		Reader.setKey(key);
	}

	/**
	 * The first 10 reply bytes go to offset 6 of a zeroed 16-byte buffer, so the 32-character hex
	 * string begins with twelve '0' characters. A reply shorter than 10 bytes makes the copy
	 * throw.
	 */
	public String readDeviceCode() throws IOException {
		checkReady();
		ApduFrame reply =  link.transmit(new ApduFrame().setCommand((byte)0x28).setParam((byte)0).setTail((byte)0x28));
		if(reply == null ){
			return null;
		}
		byte[] data = reply.getData();
		byte[] code = new byte[16];
		System.arraycopy(data,0,code,6,10);
		return ByteArrayUtil.bytesToHex(code, 0, 0, code.length);
	}

	/**
	 * The same reply is read as text: char 0 is kept, chars 1-3 go from hex to decimal, char 4 is
	 * kept, char 5 goes from hex to decimal, and the rest goes from hex to decimal padded to 5
	 * digits. "A00FB1001F" gives "A15B100031"; any parse error returns "".
	 */
	public String readCardNumber() throws IOException {
		checkReady();
		ApduFrame reply =  link.transmit(new ApduFrame().setCommand((byte)0x28).setParam((byte)0).setTail((byte)0x28));
		if(reply == null ){
			return null;
		}
		byte[] b = reply.getData();
		String s = new String(b);
		String serial="";
		StringBuffer number=new StringBuffer("");
		try {
			number.append(s.charAt(0)).append(String.valueOf(Integer.parseInt(s.substring(1,4),16)))
					.append(String.valueOf(s.charAt(4))).append(String.valueOf(Integer.parseInt(String.valueOf(s.charAt(5)),16)));
			serial = String.valueOf(Integer.parseInt(s.substring(6,s.length()),16));
			while(serial.length()<5){
				serial="0"+serial;
			}
			number.append(serial);

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return ""+number.toString();
	}

	/**
	 * Returns the reply in the default charset, an empty string when it has no data, or null when
	 * there is no reply.
	 */
	public String readDeviceName() throws IOException {
		checkReady();
		ApduFrame reply =  link.transmit(new ApduFrame().setCommand((byte)0x26).setParam((byte)0).setTail((byte)0x26));
		if(reply == null){
			return null;
		}
		byte[] b = reply.getData();
		String s = "";
		if (b != null) {
			s = new String(b);
		}
		return s;
	}


	/**
	 * @return 上电返回的数据
	 */
	public byte[] powerOnCard() throws IOException {
		checkReady();
		ApduFrame r = link.transmit(new ApduFrame().setCommand((byte)0x11).setParam((byte)0).setTail((byte)0x11));
		if(r == null || r.getStatus()!=0){
			if(r!=null){
				Log.d("BTReaderDriver", ""+ByteArrayUtil.bytesToHex(r.toBytes(), 0, 0, r.toBytes().length));
				ReaderLogger.writeLog(""+ByteArrayUtil.bytesToHex(r.toBytes(), 0, 0, r.toBytes().length));
			}else{
				Log.d("BTReaderDriver", "上电返回为空 ");
				ReaderLogger.writeLog("上电返回为空 ");
			}
			throw new IOException("");
		}
		return r.getData();
	}

	/**
	 * The reply is not checked.
	 */
	public void powerOffCard() throws IOException {
		checkReady();
		link.transmit(new ApduFrame().setCommand((byte)0x13).setParam((byte)0).setTail((byte)0x13));
	}

	/**
	 * @return battery level 0-1
	 */
	public double readBatteryLevel() throws IOException {
		checkReady();

		ApduFrame r = link.transmit(new ApduFrame().setCommand((byte)0xf4).setTail((byte)0xf4));
		if(r == null || r.getStatus()!=0){
			if(r!=null){
				Log.d("BTReaderDriver", ""+ByteArrayUtil.bytesToHex(r.toBytes(), 0, 0, r.toBytes().length));
				ReaderLogger.writeLog(""+ByteArrayUtil.bytesToHex(r.toBytes(), 0, 0, r.toBytes().length));
			}else{
				Log.d("BTReaderDriver", "电量返回为空 ");
				ReaderLogger.writeLog("电量返回为空 ");
			}
			throw new IOException("");
		}
		float vol = ReaderUtil.bytesToFloat(r.getData(), 0);
		return (vol-3.4) / (4.7- 3.4);
	}

	/**
	 * Once a reply is cached, this returns true without contacting the reader again; a failed
	 * probe turns the heartbeat frame off.
	 */
	public boolean probeReader() {
		byte[] ret;
		if(cachedResponse !=null){
			ret = cachedResponse;
		}else{
			byte[] query_apdu = new byte[] { 0x1, 0x0, 0x0, 0x5, 0x0 };
			ret = link.send_cmd_to_reader(query_apdu);
		}
		if (ret != null && ret.length > 2) {
			ReaderLogger.writeLog("");
			heartbeatEnabled = true;
			cachedResponse = ret;
			return true;
		} else {
			ReaderLogger.writeLog("");
			heartbeatEnabled = false;
			return false;
		}
	}

	/**
	 * @return 由阅读器短ID组成的请求报文，失败时为null
	 */
	public byte[] readShortId() {
		byte[] ret;
		if(cachedResponse !=null){
			ret = cachedResponse;
		}else{
			byte[] query_apdu = new byte[] { 0x1, 0x0, 0x0, 0x5, 0x0 };
			ret = link.send_cmd_to_reader(query_apdu);
		}
		if (ret != null && ret.length > 2) {
			byte[] pt = new byte[4];
			System.arraycopy(ret,4,pt,0,pt.length);
			shortId = new String(pt);
			Log.d("BTReaderDriver", shortId);
			ApduFrame f = new ApduFrame().setCommand((byte)0xb).setData(pt).setTail((byte)0);
				return f.toBytes();
		}

		return null;
	}


}
