/*
 * Holds one network session to a reader server and passes ApduFrames over it. setServerInfo must
 * be called before connect, which opens a TCP socket and wraps it in a ReaderConnection for the
 * unicom_china account or in a handshaken SessionChannel otherwise. channelType records which one
 * exchangeApdu and disconnect then use. Each state change is pushed to the ReaderListener if one
 * was given.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.as.LengthDecoder;
import com.renletro.apdu.ApduFrame;
import com.renletro.channel.SessionChannel;
import com.renletro.packet.PacketCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ReaderSession {
	private SessionChannel sessionChannel;

	private ReaderListener stateAdapter;

	private int state = ReadIDCardDriver.STATE_NET_NONE;
	private ReaderServerInfo serverInfo;

	private String channelType = "";

	private String logTag = "ReaderServer";
	
	private ReaderConnection unicomChannel;

	public ReaderSession(ReaderListener stateAdapter) {
		this.stateAdapter = stateAdapter;
	}

	public int connect(ManagerInfo managerInfo) {
		// Returns -2 without touching state when either input is missing.
		if (managerInfo == null || serverInfo == null)
			return -2;

		int resultCode = 0;
		Log.e(logTag, "正在连接后台...  " + serverInfo.host() + "  "
				+ serverInfo.port());
		ReaderLogger.writeLog("正在连接后台...  " + serverInfo.host() + "  "
				+ serverInfo.port());
		byte[] out = new byte[2000];
		short[] len = new short[1];
		PacketCodec.encode(new byte[0], (short) 0, out, len,
				(byte) 1);
		Socket s = null;
		try {
			setState(ReadIDCardDriver.STATE_NET_CONNECTING);
			s = new Socket();
			s.setTrafficClass(0x12);
			s.setReceiveBufferSize(64);
			s.setSendBufferSize(64);
			s.setTcpNoDelay(true);
			// Both the connect and each later blocking read time out after 5000 ms.
			s.setSoTimeout(5000);
			s.bind(null);
			s.connect(new InetSocketAddress(serverInfo.host(), serverInfo.port()), 5000);
			// A null accessAccount throws here and ends up as ERR_NET_CONNECT in the catch below.
			if(managerInfo.accessAccount().equals("unicom_china")){
				this.channelType = managerInfo.accessAccount();
				this.unicomChannel = new ReaderConnection(s);
				setState(ReadIDCardDriver.STATE_NET_CONNECTED);
			}else{
				this.channelType = "";
				sessionChannel = SessionChannel.open(s, null,
						new ServerAccessHandler(managerInfo, serverInfo));
				// A nonzero handshake result is returned as is and leaves the state at
				// STATE_NET_CONNECTING.
				resultCode = sessionChannel.handshake(null);
				if (resultCode == 0) {
					setState(ReadIDCardDriver.STATE_NET_CONNECTED);
				}
			}
						
		} catch (Throwable e) {
			e.printStackTrace();
			setState(ReadIDCardDriver.STATE_NET_NONE);
			resultCode = ReadIDCardDriver.ERR_NET_CONNECT;
			try {
				if (s != null) s.close();
			} catch (IOException e1) {
			}
		}
		return resultCode;
	}

	public ApduFrame exchangeApdu(ApduFrame frame) {
		ApduFrame respFrame = null;
		try {
			frame.setTarget((byte) 16);
			if(channelType.equals("unicom_china")){
				unicomChannel.write(frame);
				respFrame = unicomChannel.read(frame);
			}else{
				sessionChannel.send(frame);
				respFrame = sessionChannel.receive(frame);
			}			
			return respFrame;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The state goes back to STATE_NET_CONNECTED after every exchange, even when an
			// IOException makes the method return null.
			setState(ReadIDCardDriver.STATE_NET_CONNECTED);
		}
		return null;
	}

	public ReaderServerInfo getServerInfo() {
		return serverInfo;
	}

	public ReaderSession setServerInfo(ReaderServerInfo serverInfo) {
		this.serverInfo = serverInfo;
		Log.d(logTag, "切换后台服务器：" + serverInfo);
		return this;
	}

	protected void setState(int state) {
		this.state = state;
		if (stateAdapter != null) {
			stateAdapter.stateChanged(state);
		}
	}
	
	public void disconnect(){
		// The unicom channel writes an encoded empty packet, then reads one reply as a 1-byte
		// head, a 2-byte length, length-2 body bytes and a 1-byte tail; e.g. a length of 10 reads
		// 8 body bytes, 12 in all.
		if(this.channelType.equals("unicom_china")){
			try {
				byte[] out = new byte[2000];
				short[] len = new short[1];
				byte[] data = new byte[0];
				PacketCodec.encode(data, (short) data.length, out, len,
						(byte) 1);
				this.unicomChannel.output.write(out,0,len[0]);
				this.unicomChannel.output.flush();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] b = new byte[1];
				this.unicomChannel.input.readFully(b);
				buffer.write(b);
				byte[] lengthBytes=new byte[2];
				this.unicomChannel.input.readFully(lengthBytes);
				int length= LengthDecoder.bytesToInt(false,0,2,lengthBytes);
				buffer.write(lengthBytes);
				byte[] body=new byte[length-2];
				this.unicomChannel.input.readFully(body);
				buffer.write(body);
				b = new byte[1];
				this.unicomChannel.input.readFully(b);
				buffer.write(b);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing and the state reset happen even when the write or the reply read fails.
				if(this.unicomChannel!=null){
					this.unicomChannel.close(false);
					this.unicomChannel = null;
				}
				setState(ReadIDCardDriver.STATE_NET_NONE);
			}			
		}else{
			// The SessionChannel path closes the channel but leaves the state as it was.
			if(sessionChannel!=null){
				sessionChannel.close(true);
				sessionChannel = null;
			}			
		}		
	}
}
