/*
 * Runs one ID-card read on a daemon thread by relaying ApduFrames between the Bluetooth reader
 * (through ReaderLink) and a remote server (through ReaderSession). It opens the ID on the reader
 * with up to three tries, connects the session, then loops. Each server reply either ends the loop
 * as a final result or is forwarded to the reader, whose answer goes back to the server. The
 * outcome is left in status for the driver to read.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.ApduFrame;
import com.renletro.util.ByteArrayUtil;
import com.renletro.bluetooth.Reader;

class CommandRunner extends Thread {
	/**
	 * Keeps its initial value unless an outcome branch below assigns it, as on the early return
	 * for driver.closed or an escaped exception.
	 */
	int status = -7;
	private long netDelay = -1L;

	private long basePriority = -1;

	private ReaderLink host;

	private ReaderSession server;

	final BluetoothReaderDriver driver;

	public CommandRunner(BluetoothReaderDriver driver, ReaderLink host,
			ReaderSession server) {
		this.driver = driver;
		setName("Reader-Trans");
		basePriority = server.getServerInfo().priority();
		setDaemon(true);
		this.host = host;
		this.server = server;
	}

	/**
	 * Computed lazily from the server priority read in the constructor plus 150 and then cached,
	 * e.g. priority 200 gives 350; a priority of -1 yields -1 on every call.
	 */
	final long getNetDelay() {
		if (netDelay == -1L) {
			if (basePriority == -1) {
				netDelay = -1L;
			} else {
				netDelay = basePriority + 150;
			}
		}
		return netDelay;
	}

	int getStatus() {
		return status;
	}

	@Override
	public void run() {
		try {
		if (driver.closed)
			return;
		// For one access account the reader is probed first, and the result selects the heartbeat
		// path for every later reader exchange.
		if (driver.managerInfo.accessAccount() != null
				&& driver.managerInfo.accessAccount().equals("china_telecom")) {
			driver.heartbeatEnabled = driver.probeReader();
			Log.i("BTReaderDriver",
					new StringBuilder().append(driver.heartbeatEnabled)
							.toString());
		}

		driver.stateListener.stateChanged(ReadIDCardDriver.STATE_OPEN_ID);

		ApduFrame frame = null;
		for (int i = 0; i < 3; i++) {
			if (!driver.heartbeatEnabled) {
				frame = host.exchange(new ApduFrame().setCommand((byte) -112)
						.setParam((byte) 0));
			} else {
				frame = new ApduFrame();
				frame.setData(Reader.read_cmcc0(host));
			}
			// An open-ID reply counts as failed when missing, carrying a nonzero status, or with
			// data that is null, empty or exactly two bytes long.
			if (frame == null || frame.getStatus() != 0
					|| (frame.getData() == null || frame.getData().length == 0 || frame
							.getData().length == 2)) {
				if(frame!=null&&frame.toBytes().length>0){
					ReaderLogger.writeLog(new String(frame.toBytes()));
				}else{
					Log.e("BTReaderDriver", "OPENID REUTN NULL");
					ReaderLogger.writeLog("OPENID REUTN NULL");
				}
				// With i running 0 to 2, the third failure sets ERR_READER_OPENID and ends the
				// thread; earlier failures retry.
				if (i + 1 == 3) {
					status = ReadIDCardDriver.ERR_READER_OPENID;
					Log.e("BTReaderDriver", "打开身份证: 失败");
					ReaderLogger.writeLog("打开身份证: 失败");
					return;
				}
				continue;
			}
			break;
		}

		ReaderLogger.writeLog("打开身份证: 成功");
		Log.i("BTReaderDriver", "打开身份证: 成功");

		int samCall = server.connect(driver.managerInfo);
		if (driver.decodeListener != null)
			driver.decodeListener.getThisServer(server.getServerInfo().host(),
					server.getServerInfo().port());
		ReaderLogger.writeLog("connect sam result: " + samCall);
		Log.i("BTReaderDriver", "connect sam result: " + samCall);
		// Positive results mean authentication failed; negative ones mean no connection, which is
		// also reported to the manager service against this server.
		if (samCall > 0) {
			status = ReadIDCardDriver.ERR_NET_AUTHFAIL;
			return;
		} else if (samCall < 0) {
			status = ReadIDCardDriver.ERR_NET_CONNECT;
			driver.managerService.serverError(server.getServerInfo(), 0);
			return;
		}

		// The first frame sent is the open-ID response kept from the loop above; afterwards each
		// reader response is sent back in turn.
		while (!driver.closed) {
			Log.i("BTReaderDriver", "STS");
			frame = server.exchangeApdu(frame);
			Log.i("BTReaderDriver", "RFS");
			if (frame == null) {// 访问失败
				status = ReadIDCardDriver.ERR_NET_ERROR;
				break;
			}
			Log.i("BTReaderDriver",
					new StringBuilder()
							.append("CMD:")
							.append(Integer.toHexString(frame.getCommand() & 0xff))
							.append(",SAM resStatus:")
							.append((int) frame.getStatus()).toString());

			if (frame.getStatus() != 0) {
				status = ReadIDCardDriver.ERR_SAM_ERROR;
				break;
			}
			// commands -14, -13 and -12 carry the final result and end the exchange
			if (frame.getCommand() == -14) {
				driver.stateListener.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
				if (frame.getStatus() == 0) {
					ReaderLogger.writeLog("身份证识别成功");
					driver.decodeIdCard(frame);
					status = 0;
					break;
				}
				ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
				status = ReadIDCardDriver.ERR_SAM_ERROR;
				break;
			}
			if (frame.getCommand() == -13) {
				driver.stateListener.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
				if (frame.getStatus() == 0) {
					ReaderLogger.writeLog("识别成功");
					// This payload is stored as UTF-8 text in lastResult instead of being decoded
					// as an ID card.
					driver.lastResult = new String(frame.getData(),"UTF-8");
					status = 0;
					// In heartbeat mode, and only when shortId is neither empty nor X-SR, a fixed
					// command is also sent to the reader.
					if(driver.heartbeatEnabled&&!driver.shortId.equals("")&&!driver.shortId.equalsIgnoreCase("X-SR"))
						host.send_cmd_to_reader(new byte[]{11,0,0,5,0});
					break;
				}
				ReaderLogger.writeLog("识别失败:SAM处理失败");
				status = ReadIDCardDriver.ERR_SAM_ERROR;
				break;
			}
			if (frame.getCommand() == -12) {
				driver.stateListener.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
				if (frame.getStatus() == 0) {
					ReaderLogger.writeLog("识别成功");
					driver.decodeIdCard(frame);
					status = 0;
					break;
				}
				ReaderLogger.writeLog("识别失败:SAM处理失败");
				status = ReadIDCardDriver.ERR_SAM_ERROR;
				break;
			}
			
			// In heartbeat mode the frame skips host.exchange; only commands -92 and -91 below get
			// new data from the reader, and other commands return to the server as received.
			if(!driver.heartbeatEnabled){
				frame = host.exchange(frame);
				if (frame == null || frame.getStatus() != 0) {
					status = ReadIDCardDriver.ERR_READER_ERROR;
					ReaderLogger.writeLog("错误:-6");
					if(frame!=null)
						ReaderLogger.writeLog(ByteArrayUtil.bytesToHex(frame.toBytes(), 0, 0, frame.toBytes().length));
					break;
				}
			}
			
			if(frame.getCommand()==-92&&driver.heartbeatEnabled){
				frame.setData(Reader.read_cmcc2(host,frame.toBytes()));
			}
			if(frame.getCommand()==-91&&driver.heartbeatEnabled){
				frame.setData(Reader.read_cmcc3(host,frame.toBytes()));
			}
		}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Any thread waiting on threadLock is woken on every exit path, including early
			// returns and exceptions.
			synchronized (driver.threadLock) {
				driver.threadLock.notifyAll();
			}
		}
	}
	
	
}
