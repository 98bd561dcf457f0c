package com.renletro.channel;

import com.renletro.access.AccessHandler;
import com.renletro.apdu.ApduFrame;
import com.renletro.apdu.ApduMessage;
import com.renletro.as.LengthDecoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Frames over a socket or a pair of streams. The channel keeps named values (props) and, for a
 * session, the handler that asks the server for access.
 */
public class FrameChannel {
	protected Socket socket;
	protected DataInputStream input;
	protected DataOutputStream output;
	protected Map props;
	protected AccessHandler handler;

	protected FrameChannel(Socket socket, DataInputStream input, DataOutputStream output, Map props,
			AccessHandler handler) {
		this.socket = socket;
		this.input = input;
		this.output = output;
		this.props = props == null ? new HashMap() : props;
		this.handler = handler;
	}

	public static FrameChannel forSocket(Socket socket, Map props, AccessHandler handler) throws IOException {
		return new FrameChannel(socket, new DataInputStream(socket.getInputStream()),
				new DataOutputStream(socket.getOutputStream()), props, handler);
	}

	public static FrameChannel forStreams(DataInputStream input, DataOutputStream output) {
		return new FrameChannel(null, input, output, null, null);
	}

	public void write(ApduFrame frame) throws IOException {
		output.write(frame.toBytes());
		output.flush();
	}

	/**
	 * Reads one frame, a JSON-bodied ApduMessage.
	 */
	public ApduFrame read() throws IOException {
		return read(new ApduMessage());
	}

	/**
	 * Reads one frame into frame.
	 */
	protected ApduFrame read(ApduFrame frame) throws IOException {
		byte[] head = new byte[4];
		input.readFully(head);
		int len = LengthDecoder.bytesToInt(false, 2, 2, head);
		byte[] bytes = new byte[len + 5];
		System.arraycopy(head, 0, bytes, 0, 4);
		input.readFully(bytes, 4, len + 1);
		return frame.parse(bytes);
	}

	/**
	 * With sendStop, sends the stop frame (command -1) first; then closes the socket, or the
	 * streams when there is none.
	 */
	public void close(boolean sendStop) {
		try {
			if (sendStop) {
				write(new ApduFrame().setCommand((byte) -1));
			}
		} catch (IOException ignored) {
		}
		try {
			if (socket != null) {
				socket.close();
			} else {
				input.close();
				output.close();
			}
		} catch (IOException ignored) {
		}
	}
}
