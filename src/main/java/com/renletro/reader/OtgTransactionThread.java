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
	/**
	 * Shared with the caller, which reads lastResult after waiting on owner.waitLock; this thread
	 * writes its outcome there instead of keeping its own field.
	 */
	final OtgCardReader owner;
	private long timeout; // 响应时间
	private ReaderSession config;
	private ReaderTransport transport;
	/**
	 * Never assigned here, so it stays 0 and getTimeout yields 150 once timeout is -1.
	 */
	private long priority;

	public OtgTransactionThread(OtgCardReader owner,
								ReaderTransport transport, ReaderSession config) {
		this.owner = owner;// 接口对象
		this.setName("Reader-Trans"); // 线程名
		this.setDaemon(true); // 设置为守护进程
		this.transport = transport;
		this.config = config;
	}

	private void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * A timeout of -1 means unmeasured; it is replaced by priority + 150, e.g. priority 40 gives
	 * 190, or stays -1 when priority is -1. Since the field starts at 0, this fallback only runs
	 * if -1 was stored.
	 */
	final long getTimeout() {
		if (this.timeout == -1) {
			if (this.priority == -1) {
				this.timeout = -1;
			} else {
				this.timeout = this.priority + 150l;
			}
		}

		return this.timeout;
	}

	int getStatus() {
		return this.owner.lastResult;
	}

	@Override
	public void run() {
		boolean bSuccess = false;
		try {
			
			owner.stateListener.stateChanged(10);

			com.renletro.apdu.ApduFrame resp4ccc = null;
			if (!owner.deviceSupported) {
				resp4ccc = transport.transmit(new ApduFrame()
						.setCommand((byte) 0x90).setParam((byte) 0x00));
			}else {
				resp4ccc = new ApduFrame();
				resp4ccc.setData(Reader.read_cmcc0(transport));
			}
			// A response must have status 0 and a non-empty payload; a payload of exactly 2 bytes
			// is also treated as failure.
			bSuccess = (resp4ccc != null && resp4ccc.getStatus() == 0 && resp4ccc.getData() != null
					&& resp4ccc.getData().length > 0&&resp4ccc.getData().length!=2);
			if (!bSuccess) {
				owner.lastResult = -8;
				System.out.println( "打开身份证: 失败");
				ReaderLogger.writeLog("打开身份证: 失败");
				if(resp4ccc!= null && resp4ccc.toBytes().length > 0){
					Log.e("OTGReaderDrvier", ByteArrayUtil.bytesToHex(resp4ccc.toBytes(), 0, 0, resp4ccc.toBytes().length));
					ReaderLogger.writeLog(new String(resp4ccc.toBytes()));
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
			int cntServer = config.connect(owner.managerInfo);
			ReaderLogger.writeLog("connect sam result: " + cntServer);
			
			// A negative result reports a server error, zero starts the exchange loop, and any
			// positive result ends with -11.
			if (cntServer <= 0) {
				if (cntServer < 0) { // 连接失败，上报服务器错误
					this.owner.lastResult = -9;
					this.owner.managerService.serverError(config.getServerInfo(), 0);
				} else {
					if (owner.decodeListener != null) {
						owner.decodeListener.getThisServer(config.getServerInfo().host(), config.getServerInfo().port());
					}
					int maxCount=20;
					int nTime=0;
					// Bounded loop: nTime runs from 1 to 21 before the while test fails, so at
					// most 21 server round trips.
					do{
						++nTime;
						owner.stateListener
							.stateChanged(11); // 访问服务
						long curTime = System.currentTimeMillis();
						resp4ccc = config.exchangeApdu(resp4ccc);
						if (resp4ccc == null) {// 访问失败
							owner.lastResult = -3;
							ReaderLogger.writeLog("服务器处理失败：ERR_NET_ERROR");
							break;
						} else {
							ReaderLogger.writeLog("CMD:"+Integer.toHexString(resp4ccc.getCommand()&0xFF)+","+"SAM resStatus:"+(resp4ccc==null?null:resp4ccc.getStatus()));
							Log.i("OTGReaderDrvier", "CMD:"+Integer.toHexString(resp4ccc.getCommand()&0xFF)+",SAM resStatus:"+resp4ccc.getStatus()+",pkgLen:"+resp4ccc.length());
							if (resp4ccc.getStatus() != 0) { // SAM 访问返回错误
								owner.lastResult = -5;
								ReaderLogger.writeLog("服务器处理失败：ERR_SAM_ERROR");
								break;
							}
							if(resp4ccc.getCommand() == -1){
								owner.lastResult = -5;
								break;
							}
						}
						// Command codes are signed bytes compared as ints; -92, -91, -14, -13 and
						// -12 drive the state events and terminal results.
						if(resp4ccc.getCommand() == -92){
							owner.stateListener.stateChanged(12);
							ReaderLogger.writeLog("服务器处理：STATE_AUTH_ID");
						}
						if (resp4ccc.getCommand() == -91) {
							owner.stateListener
									.stateChanged(14);// 读身份证
							ReaderLogger.writeLog("服务器处理：STATE_READ_INFO");
						}
						// Commands -14, -13 and -12 are terminal: every branch breaks, so a frame
						// with one of these codes is never forwarded to the reader.
						if(resp4ccc.getCommand() == -14){
							ReaderLogger.writeLog("身份证识别成功");
							owner.stateListener.stateChanged(16);
							if(resp4ccc.getStatus()==0){
								//返回身份证基本信息和照片数据
								owner.handleCardResponse(resp4ccc);
								this.owner.lastResult = 0;
								break;
							}else{
								this.owner.lastResult = -5;
								break;
							}
							
						}
						
						if(resp4ccc.getCommand() == -13){
							owner.stateListener.stateChanged(16);
							if(resp4ccc.getStatus()==0){
								ReaderLogger.writeLog("身份证识别成功");
								String dianxinData = new String(resp4ccc.getData(),"UTF-8");
								owner.resultMessage = dianxinData;
								this.owner.lastResult = 0;
								// 向阅读器发送指令
								if(owner.deviceSupported && !owner.serialNumber.equals("")
										&& !owner.serialNumber.equalsIgnoreCase("X-SR")){
									transport.send_cmd_to_reader(new byte[]{0x0B,0x00,0x00,0x05,0x00});
								}
								break;
							}else{
								ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
								this.owner.lastResult = -5;
								break;
							}
						}

						if(resp4ccc.getCommand() == -12){
							owner.stateListener.stateChanged(16);
							if(resp4ccc.getStatus()==0){
								ReaderLogger.writeLog("身份证识别成功");
								//返回身份证基本信息和照片数据
								owner.handleCardResponse(resp4ccc);
								this.owner.lastResult = 0;
								break;
							}else{
								ReaderLogger.writeLog("身份证识别失败:SAM处理失败");
								this.owner.lastResult = -5;
								break;
							}

						}
						// On unsupported devices the server frame goes to the reader through
						// transmit, and the reader reply becomes the next frame sent to the
						// server.
						if(!owner.deviceSupported){
							resp4ccc = transport.transmit(resp4ccc);
							if (resp4ccc != null) {
								ReaderLogger.writeLog("CMD:"+Integer.toHexString(resp4ccc.getCommand()&0xFF)+","+"Reader resStatus:"+(resp4ccc==null?null:resp4ccc.getStatus()));
								Log.i("OTGReaderDrvier", "CMD:"+Integer.toHexString(resp4ccc.getCommand()&0xFF)+",Reader resStatus:"+resp4ccc.getStatus()+",pkgLen:"+resp4ccc.length());
							}
							if (resp4ccc == null || resp4ccc.getStatus() != 0) {
								owner.lastResult = -6;
								ReaderLogger.writeLog("其他阅读器错误");
								break;
							}
						}
						if(resp4ccc.getCommand() == -92){
							if(owner.deviceSupported){
								resp4ccc.setData(Reader.read_cmcc2(transport, resp4ccc.toBytes()));
							}
							// Measured only on the -92 step; this replaces the -1 fallback used by
							// getTimeout.
							this.setTimeout(System.currentTimeMillis() - curTime);
							ReaderLogger.writeLog("服务器处理：STATE_AUTH_ID_SAM");
							owner.stateListener.stateChanged(13);
						}
						if(resp4ccc.getCommand() == -91){
							if(owner.deviceSupported){
								resp4ccc.setData(Reader.read_cmcc3(transport, resp4ccc.toBytes()));
							}
							ReaderLogger.writeLog("服务器处理：STATE_READ_INFO_SAM");
							owner.stateListener.stateChanged(15);
						}

					}while(nTime <= maxCount);
				}
			} else {
				this.owner.lastResult = -11;
			}
		} catch(IOException e){
			e.printStackTrace();
			this.owner.lastResult = -6;
		} catch (Exception e) {
			e.printStackTrace();
			this.owner.lastResult = -6;
		} finally {
			synchronized (owner.waitLock) {
				owner.waitLock.notifyAll();
			}
		}
	}
}
