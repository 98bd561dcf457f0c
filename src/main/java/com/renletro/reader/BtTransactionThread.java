/*
 * Runs one ID-card read on its own daemon thread, relaying frames between a card reader and a SAM
 * server session. run first opens the card through the reader. It then connects the session and
 * loops: each pass sends the current frame to the server and hands -92 and -91 replies to the
 * reader's authId and readInfo. The loop stops on a -14, -12 or -13 reply, on an error, or once
 * driver.closed is set. The outcome goes into result for getResult, and the timed server delay
 * into elapsed for getNetDelay.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.util.ByteArrayUtil;

/**
 * SAM 处理线程
 *
 */
class BtTransactionThread extends Thread {
	final ReadIDCardDriver driver;
	private long elapsed = -1; // 响应时间
	private ReaderSession session;
	private CardReader reader;
	private long priority = -1;
	/**
	 * The catch block leaves this untouched, so an exception thrown before any assignment is read
	 * as a reader error.
	 */
	int result = ReadIDCardDriver.ERR_READER_ERROR;

	public BtTransactionThread(ReadIDCardDriver driver, CardReader reader,
			ReaderSession session) {
		super();
		this.driver = driver;// 接口对象
		this.setName("Reader-Trans"); // 线程名
		// Taken from the server info; -1 makes getNetDelay return -1 until a -92 round trip is
		// timed.
		this.priority = session.getServerInfo().priority();
		this.setDaemon(true); // 设置为守护进程
		this.reader = reader;
		this.session = session;
	}

	private void setElapsed(long elapsed) {
		this.elapsed = elapsed;
	}

	/**
	 * The fallback is cached in elapsed, so priority 40 with no timed round trip gives 190 on this
	 * and every later call.
	 */
	final long getNetDelay() {
		if (this.elapsed == -1) {
			if (this.priority == -1) {
				this.elapsed = -1;
			} else {
				this.elapsed = this.priority + 150l;
			}
		}

		return this.elapsed;
	}

	int getResult() {
		return this.result;
	}

	@Override
	public void run() {
		try {
			driver.stateListener.stateChanged(ReadIDCardDriver.STATE_OPEN_ID);
			// 发读头指令，判断读头是否有效
			com.renletro.apdu.ApduFrame frame = reader.openId();
			// The openId reply needs status 0 and non-empty data; it is then the first frame sent
			// to the server.
			boolean bSuccess = (frame != null && frame.getStatus() == 0
					&& frame.getData() != null && frame.getData().length > 0);
			if (!bSuccess) {
				this.result = ReadIDCardDriver.ERR_READER_OPENID;
				ReaderLogger.writeLog("打开身份证: 失败");
				return;
			}
			ReaderLogger.writeLog("打开身份证: 成功");
			// 连接SAM 服务器
			int connectResult = session.connect(driver.managerInfo);
			ReaderLogger.writeLog("connect sam result: " + connectResult);
			// Negative means a connection failure, reported to managerService; zero starts the
			// exchange loop; a positive value is copied into result.
			if (connectResult <= 0) {
				if (connectResult < 0) { // 连接失败，上报服务器错误
					this.result = ReadIDCardDriver.ERR_NET_CONNECT;
					driver.managerService.serverError(session.getServerInfo(), 0);
				} else {
					long timeout;
					while (!driver.closed) {
						driver.stateListener
								.stateChanged(ReadIDCardDriver.STATE_OPEN_ID_SAM);
						long curTime = System.currentTimeMillis();
						frame = session.exchangeApdu(frame);
						if (frame == null) {// 访问失败
							this.result = ReadIDCardDriver.ERR_NET_ERROR;
							ReaderLogger.writeLog("服务器处理失败：ERR_NET_ERROR");
							break;
						} else {
							ReaderLogger.writeLog("CMD:"
									+ Integer.toHexString(frame.getCommand() & 0xFF)
									+ ","
									+ "SAM resStatus:"
									+ (frame == null ? null : frame.getStatus()));
							Log.i("BTReaderDriver",
									"CMD:"
											+ Integer.toHexString(frame
													.getCommand() & 0xFF)
											+ ",SAM resStatus:" + frame.getStatus());
							if (frame.getStatus() != 0) { // SAM 访问返回错误
								this.result = ReadIDCardDriver.ERR_SAM_ERROR;
								ReaderLogger.writeLog("服务器处理失败：ERR_SAM_ERROR");
								break;
							}
							// Command -1 ends the read as a SAM error even with status 0.
							if (frame.getCommand() == -1) {
								this.result = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}
						}
						// The timing covers only the server exchange, since authId runs after it
						// is taken.
						if (frame.getCommand() == -92) {
							timeout = System.currentTimeMillis() - curTime;
							this.setElapsed(timeout);
							ReaderLogger.writeLog("服务器延迟：" + timeout + "ms");
							driver.stateListener
									.stateChanged(ReadIDCardDriver.STATE_AUTH_ID);
							ReaderLogger.writeLog("服务器处理：STATE_AUTH_ID");
							frame = reader.authId(frame);
						}
						if (frame.getCommand() == -91) {
							driver.stateListener
									.stateChanged(ReadIDCardDriver.STATE_READ_INFO);// 身份证读取
							ReaderLogger.writeLog("服务器处理：STATE_READ_INFO");
							frame = reader.readInfo(frame);
						}
						// -14 and -12 are handled alike, passing the frame to driver.idReturned;
						// -13 instead stores its data as UTF-8 text in driver.dianxinData.
						if (frame.getCommand() == -14) {
							driver.stateListener
									.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
							if (frame.getStatus() == 0) {
								ReaderLogger.writeLog("身份证识别成功");
								// 返回身份证基本信息和照片数据
								driver.idReturned(frame);
								this.result = 0;
								break;
							} else {
								ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
								this.result = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}
						}

						if (frame.getCommand() == -12) {
							driver.stateListener
									.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
							if (frame.getStatus() == 0) {
								ReaderLogger.writeLog("身份证识别成功");
								// 返回身份证基本信息和照片数据
								driver.idReturned(frame);
								this.result = 0;
								break;
							} else {
								ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
								this.result = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}
						}
						if (frame.getCommand() == -13) {
							driver.stateListener
									.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
							if (frame.getStatus() == 0) {
								ReaderLogger.writeLog("身份证识别成功");
								driver.dianxinData = new String(
										frame.getData(), "UTF-8");
								this.result = 0;
								break;
							} else {
								ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
								this.result = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}
						}

						ReaderLogger.writeLog(ByteArrayUtil.bytesToHex(frame.toBytes(), 0,
								0, frame.toBytes().length));
						// A non-zero reader status ends the loop; otherwise this reply is sent to
						// the server on the next pass.
						if (frame != null && frame.getStatus() == 0) {
							ReaderLogger
									.writeLog("CMD:"
											+ Integer
													.toHexString(frame.getCommand() & 0xFF)
											+ ","
											+ "Reader resStatus:"
											+ (frame == null ? null
													: frame.getStatus()));
							Log.i("BTReaderDriver",
									"CMD:"
											+ Integer
													.toHexString(frame
															.getCommand() & 0xFF)
											+ ",Reader resStatus:"
											+ frame.getStatus());
						} else {
							this.result = ReadIDCardDriver.ERR_READER_ERROR;
							ReaderLogger.writeLog("其他阅读器错误");
							break;
						}

						// These checks look at the reader's reply and announce the server step
						// that the next pass runs on it.
						if (frame.getCommand() == -92) {
							ReaderLogger.writeLog("服务器处理：STATE_AUTH_ID_SAM");
							driver.stateListener
									.stateChanged(ReadIDCardDriver.STATE_AUTH_ID_SAM);
						}

						if (frame.getCommand() == -91) {
							ReaderLogger.writeLog("服务器处理：STATE_READ_INFO_SAM");
							driver.stateListener
									.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SAM);
						}

					}

				}
			} else {
				this.result = connectResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reached on every exit, including the early return after a failed openId, so threads
			// waiting on readLock are woken.
			synchronized (driver.readLock) {
				driver.readLock.notifyAll();
			}
		}
	}
}
