package com.renletro.channel;

import com.renletro.access.AccessChannel;
import com.renletro.access.AccessHandler;
import com.renletro.apdu.ApduFrame;
import com.renletro.apdu.ApduMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * A session with a decode server: a handshake asks for access through the handler, then frames
 * go to the server and its replies come back.
 */
public class SessionChannel extends FrameChannel implements AccessChannel {

	private SessionChannel(Socket socket, Map props, AccessHandler handler) throws IOException {
		super(socket, new DataInputStream(socket.getInputStream()),
				new DataOutputStream(socket.getOutputStream()), props, handler);
	}

	public static SessionChannel open(Socket socket, Map props, AccessHandler handler) throws IOException {
		return new SessionChannel(socket, props, handler);
	}

	/**
	 * The handler's access code (0 = granted); 0 without a handler.
	 */
	public int handshake(ApduMessage original) {
		return handler == null ? 0 : handler.requestAccess(this, original);
	}

	public void send(ApduFrame frame) throws IOException {
		write(frame);
	}

	/**
	 * The server's reply to the access request.
	 */
	public ApduFrame receive() throws IOException {
		return read();
	}

	/**
	 * The server's reply, read into frame.
	 */
	public ApduFrame receive(ApduFrame frame) throws IOException {
		return read(frame);
	}

	public void put(String key, Object value) {
		props.put(key, value);
	}
}
