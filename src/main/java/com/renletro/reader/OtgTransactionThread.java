/*
 * Runs one ID-card read through a ReaderTransport on a daemon thread, relaying frames between the
 * reader and a SAM server session. There are two reader paths. When owner.deviceSupported is
 * false, frames go through transport.transmit; when it is true, Reader.read_cmcc0, read_cmcc2 and
 * read_cmcc3 fill the frame data. After the card opens and the session connects, a bounded loop
 * exchanges frames with the server until a -14, -12 or -13 reply or an error. Results are kept on
 * the owner in lastResult and resultMessage, not on this thread.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.ApduFrame;
import com.renletro.util.ByteArrayUtil;
import com.renletro.bluetooth.Reader;

import java.io.IOException;

/**
 * SAM 处理线程
 *
 */
class OtgTransactionThread extends Thread {
	final OtgCardReader owner;
	private long elapsed; // 响应时间
	private ReaderSession session;
	private ReaderTransport transport;
	/**
	 * Never assigned here, so it stays 0 and getNetDelay yields 150 once elapsed is -1.
	 */
	private long priority;

	public OtgTransactionThread(OtgCardReader owner,
								ReaderTransport transport, ReaderSession session) {
		this.owner = owner;// 接口对象
		this.setName("Reader-Trans"); // 线程名
		this.setDaemon(true); // 设置为守护进程
		this.transport = transport;
		this.session = session;
	}

	private void setElapsed(long elapsed) {
		this.elapsed = elapsed;
	}

	/**
	 * An elapsed time of -1 means unmeasured; it is replaced by priority + 150, e.g. priority 40 gives
	 * 190, or stays -1 when priority is -1. Since the field starts at 0, this fallback only runs
	 * if -1 was stored.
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

	/**
	 * Reads the owner's lastResult, where run stores its outcome.
	 */
	int getStatus() {
		return this.owner.lastResult;
	}

	@Override
	public void run() {
		boolean bSuccess = false;
		try {
			
			owner.stateListener.stateChanged(ReadIDCardDriver.STATE_OPEN_ID);

			ApduFrame frame = null;
			if (!owner.deviceSupported) {
				frame = transport.transmit(new ApduFrame()
						.setCommand((byte) 0x90).setParam((byte) 0x00));
			}else {
				frame = new ApduFrame();
				frame.setData(Reader.read_cmcc0(transport));
			}
			// Besides status 0 and non-empty data, a two-byte payload also counts as a failure.
			bSuccess = (frame != null && frame.getStatus() == 0 && frame.getData() != null
					&& frame.getData().length > 0&&frame.getData().length!=2);
			if (!bSuccess) {
				owner.lastResult = ReadIDCardDriver.ERR_READER_OPENID;
				System.out.println( "打开身份证: 失败");
				ReaderLogger.writeLog("打开身份证: 失败");
				if(frame!= null && frame.toBytes().length > 0){
					Log.e("OTGReaderDrvier", ByteArrayUtil.bytesToHex(frame.toBytes(), 0, 0, frame.toBytes().length));
					ReaderLogger.writeLog(new String(frame.toBytes()));
				}else{
					Log.e("OTGReaderDrvier", "OPENID REUTN NULL");
					ReaderLogger.writeLog( "OPENID REUTN NULL");
				}
				return;
			}else{
				System.out.println( "打开身份证: 成功");
				ReaderLogger.writeLog("打开身份证: 成功");
			}

			// 连接SAM服务器
			int connectResult = session.connect(owner.managerInfo);
			ReaderLogger.writeLog("connect sam result: " + connectResult);
			
			// Negative means a connection failure, reported to managerService; zero runs the
			// exchange loop; any positive value becomes ERR_NET_AUTHFAIL.
			if (connectResult <= 0) {
				if (connectResult < 0) { // 连接失败，上报服务器错误
					this.owner.lastResult = ReadIDCardDriver.ERR_NET_CONNECT;
					this.owner.managerService.serverError(session.getServerInfo(), 0);
				} else {
					if (owner.decodeListener != null) {
						owner.decodeListener.getThisServer(session.getServerInfo().host(), session.getServerInfo().port());
					}
					// nTime is incremented before the nTime <= maxCount test, so the loop runs at
					// most 21 passes: the 21st pass leaves nTime at 21 and exits. Ending by count
					// leaves lastResult as it was.
					int maxCount=20;
					int nTime=0;
					do{
						++nTime;
						owner.stateListener
							.stateChanged(ReadIDCardDriver.STATE_OPEN_ID_SAM); // 访问服务
						long curTime = System.currentTimeMillis();
						// The first pass sends the opened frame; later passes send the frame as
						// changed by the reader step below.
						frame = session.exchangeApdu(frame);
						if (frame == null) {// 访问失败
							owner.lastResult = ReadIDCardDriver.ERR_NET_ERROR;
							ReaderLogger.writeLog("服务器处理失败：ERR_NET_ERROR");
							break;
						} else {
							ReaderLogger.writeLog("CMD:"+Integer.toHexString(frame.getCommand()&0xFF)+","+"SAM resStatus:"+(frame==null?null:frame.getStatus()));
							Log.i("OTGReaderDrvier", "CMD:"+Integer.toHexString(frame.getCommand()&0xFF)+",SAM resStatus:"+frame.getStatus()+",pkgLen:"+frame.length());
							if (frame.getStatus() != 0) { // SAM 访问返回错误
								owner.lastResult = ReadIDCardDriver.ERR_SAM_ERROR;
								ReaderLogger.writeLog("服务器处理失败：ERR_SAM_ERROR");
								break;
							}
							if(frame.getCommand() == -1){
								owner.lastResult = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}
						}
						// At this point -92 and -91 only report state; the reader work for them
						// follows after the terminal checks.
						if(frame.getCommand() == -92){
							owner.stateListener.stateChanged(ReadIDCardDriver.STATE_AUTH_ID);
							ReaderLogger.writeLog("服务器处理：STATE_AUTH_ID");
						}
						if (frame.getCommand() == -91) {
							owner.stateListener
									.stateChanged(ReadIDCardDriver.STATE_READ_INFO);// 读身份证
							ReaderLogger.writeLog("服务器处理：STATE_READ_INFO");
						}
						if(frame.getCommand() == -14){
							ReaderLogger.writeLog("身份证识别成功");
							owner.stateListener.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
							if(frame.getStatus()==0){
								//返回身份证基本信息和照片数据
								owner.handleCardResponse(frame);
								this.owner.lastResult = 0;
								break;
							}else{
								this.owner.lastResult = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}
							
						}
						
						// -13 stores its data as UTF-8 text in owner.resultMessage instead of
						// calling handleCardResponse. On a supported device whose serial number is
						// neither empty nor X-SR, it also sends a 5-byte command to the reader.
						if(frame.getCommand() == -13){
							owner.stateListener.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
							if(frame.getStatus()==0){
								ReaderLogger.writeLog("身份证识别成功");
								owner.resultMessage = new String(frame.getData(),"UTF-8");
								this.owner.lastResult = 0;
								// 向阅读器发送指令
								if(owner.deviceSupported && !owner.serialNumber.equals("")
										&& !owner.serialNumber.equalsIgnoreCase("X-SR")){
									transport.send_cmd_to_reader(new byte[]{0x0B,0x00,0x00,0x05,0x00});
								}
								break;
							}else{
								ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
								this.owner.lastResult = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}
						}

						if(frame.getCommand() == -12){
							owner.stateListener.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SUCCESS);
							if(frame.getStatus()==0){
								ReaderLogger.writeLog("身份证识别成功");
								//返回身份证基本信息和照片数据
								owner.handleCardResponse(frame);
								this.owner.lastResult = 0;
								break;
							}else{
								ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
								this.owner.lastResult = ReadIDCardDriver.ERR_SAM_ERROR;
								break;
							}

						}
						// On this path the server frame goes to the reader and the reply replaces
						// frame, so the -92 and -91 checks below see the reader's command. A null
						// reply or a non-zero status ends the loop as a reader error.
						if(!owner.deviceSupported){
							frame = transport.transmit(frame);
							if (frame != null) {
								ReaderLogger.writeLog("CMD:"+Integer.toHexString(frame.getCommand()&0xFF)+","+"Reader resStatus:"+(frame==null?null:frame.getStatus()));
								Log.i("OTGReaderDrvier", "CMD:"+Integer.toHexString(frame.getCommand()&0xFF)+",Reader resStatus:"+frame.getStatus()+",pkgLen:"+frame.length());
							}
							if (frame == null || frame.getStatus() != 0) {
								owner.lastResult = ReadIDCardDriver.ERR_READER_ERROR;
								ReaderLogger.writeLog("其他阅读器错误");
								break;
							}
						}
						if(frame.getCommand() == -92){
							// On a supported device the server frame is kept and its data is
							// overwritten with what read_cmcc2 returns for the frame's bytes. That
							// frame is sent back to the server on the next pass.
							if(owner.deviceSupported){
								frame.setData(Reader.read_cmcc2(transport, frame.toBytes()));
							}
							// Measured only on the -92 step; this replaces the -1 fallback used by
							// getNetDelay.
							this.setElapsed(System.currentTimeMillis() - curTime);
							ReaderLogger.writeLog("服务器处理：STATE_AUTH_ID_SAM");
							owner.stateListener.stateChanged(ReadIDCardDriver.STATE_AUTH_ID_SAM);
						}
						if(frame.getCommand() == -91){
							if(owner.deviceSupported){
								frame.setData(Reader.read_cmcc3(transport, frame.toBytes()));
							}
							ReaderLogger.writeLog("服务器处理：STATE_READ_INFO_SAM");
							owner.stateListener.stateChanged(ReadIDCardDriver.STATE_READ_INFO_SAM);
						}

					}while(nTime <= maxCount);
				}
			} else {
				this.owner.lastResult = ReadIDCardDriver.ERR_NET_AUTHFAIL;
			}
		} catch(IOException e){
			e.printStackTrace();
			this.owner.lastResult = ReadIDCardDriver.ERR_READER_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			this.owner.lastResult = ReadIDCardDriver.ERR_READER_ERROR;
		} finally {
			// Reached on every exit, including the early return after a failed open, so threads
			// waiting on waitLock are woken.
			synchronized (owner.waitLock) {
				owner.waitLock.notifyAll();
			}
		}
	}
}
