/*
 * Wraps one TCP socket to a card reader and exchanges framed packets with it. readPacket reads one
 * raw frame from the stream, hands the bytes to PacketCodec.unpack, and parses the result into a
 * caller-supplied ApduFrame. writePacket serializes a frame, packs it with PacketCodec.encode and
 * writes the packed bytes. read and write are the instance entry points over the streams set up in
 * the constructor. close optionally sends a stop frame, then releases the socket and nulls the
 * streams, so later reads and writes fail with IOException.
 */
package com.renletro.reader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import com.renletro.as.LengthDecoder;
import com.renletro.as.SessionIds;
import com.renletro.log.Logger;
import com.renletro.util.ByteArrayUtil;
import com.renletro.packet.PacketCodec;
import com.renletro.apdu.ApduFrame;

public class ReaderConnection {
	private Socket socket = null;
	private Map extras = new HashMap();
	/**
	 * Both streams stay null if the constructor gets no socket or stream setup fails, and close
	 * resets them to null; read and write depend on them.
	 */
	public DataInputStream input = null;
	public DataOutputStream output = null;
	/**
	 * Each connection gets a fresh id from SessionIds when it is constructed.
	 */
	protected String token = SessionIds.newId();
	protected String host;
	protected int port;

	protected ReaderConnection(Socket socket) {
		this.socket = socket;
		if (this.socket != null) {
			try {
				this.input = new DataInputStream(this.socket.getInputStream());
				this.output = new DataOutputStream(this.socket.getOutputStream());
			} catch (IOException e) {
				// The error is only logged, so a failed setup leaves the streams null; readPacket
				// and write then report that as an IOException.
				Logger.error("", e);
			}

			// Host and port are recorded even when stream setup failed above.
			this.host = socket.getInetAddress().getHostAddress();

			this.port = socket.getPort();
		}
	}

	public static ApduFrame readPacket(ApduFrame frame, DataInputStream in,
			ReaderConnection conn) throws IOException {
		if (in == null) {
			throw new IOException("无法获取输入流");
		}

		// Frame: 1-byte head, 2-byte length, body, 1-byte tail
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		byte[] head = new byte[1];
		in.readFully(head);
		outStream.write(head);

		byte[] lengthBytes = new byte[2];
		in.readFully(lengthBytes);
		// The two length bytes are decoded by LengthDecoder with the flag false; the body that
		// follows is two bytes shorter than this value.
		int length = LengthDecoder.bytesToInt(false, 0, 2, lengthBytes);

		byte[] outBuffer = new byte[3000];
		// Values below 2 would give a negative body size, and values above 2998 are rejected by
		// this check. For length 10 the body is 8 bytes, so the whole frame is 1+2+8+1 = 12 bytes.
		if (length < 2 || length + 2 > outBuffer.length) {
			throw new IOException("数据长度错误:" + length);
		}

		outStream.write(lengthBytes);
		byte[] body = new byte[length - 2];
		in.readFully(body);
		outStream.write(body);

		byte[] tail = new byte[1];
		in.readFully(tail);
		outStream.write(tail);

		short[] len = new short[1];

		outStream.flush();
		System.out.println("接收数据:" + outStream.toByteArray().length + "\n"
				+ ByteArrayUtil.bytesToHex(outStream.toByteArray(), 1, 0,
						outStream.toByteArray().length));

		// The codec unpacks the raw frame into outBuffer and stores the unpacked size in len[0];
		// any nonzero return means failure.
		int remainLen = PacketCodec.unpack(outStream.toByteArray(),
				(short) outStream.toByteArray().length, outBuffer, len, 2);

		System.out.println("解包结果:" + remainLen + "\n"
				+ ByteArrayUtil.bytesToHex(outBuffer, 1, 0, len[0]));

		if (remainLen != 0) {
			throw new IOException("解包失败:" + remainLen);
		}
		// len[0] is checked before it is used as a copy length and array size.
		if (len[0] < 0 || len[0] > outBuffer.length) {
			throw new IOException("数据长度错误:" + len[0]);
		}

		byte[] tempBuffer = new byte[len[0]];

		System.arraycopy(outBuffer, 0, tempBuffer, 0, len[0]);
		System.out.println("len:" + len[0]);

		// parse fills the frame the caller passed in, and that same object is returned.
		frame.parse(tempBuffer);
		return frame;
	}

	public static void writePacket(ReaderConnection conn, ApduFrame frame,
			DataOutputStream out) throws IOException {
		byte[] buf = frame.toBytes();
		System.out.println("读头数据:" + buf.length + "\n"
				+ ByteArrayUtil.bytesToHex(buf, 1, 0, buf.length));
		short[] len = new short[1];

		byte[] outBuffer = new byte[4096];

		System.out.println("开始封包");
		// Packs into a 4096-byte buffer; a frame is written only when the codec reports zero
		// remaining, otherwise nothing is sent and an IOException is raised.
		int remainLen = PacketCodec.encode(buf, (short) buf.length, outBuffer, len, 2);

		System.out.println("组包结果:" + remainLen + "len:" + len[0] + "\n"
				+ ByteArrayUtil.bytesToHex(outBuffer, 1, 0, len[0]));

		if (remainLen == 0) {
			out.write(outBuffer, 0, len[0]);
			out.flush();
		} else {
			throw new IOException("封包失败:" + remainLen);
		}
	}

	public ApduFrame read(ApduFrame frame) throws IOException {
		return readPacket(frame, this.input, this);
	}

	public void close(boolean sendStopCommand) {
		if (sendStopCommand) {
			try {
				// Sends a frame with command byte -1 before shutting down.
				write(new ApduFrame().setCommand((byte) -1));
			} catch (IOException e) {
				try {
					if (this.socket != null) {
						this.socket.close();
					} else {
						if (this.input != null) {
							this.input.close();
						}
						if (this.output != null) {
							this.output.close();
						}
					}
				} catch (IOException ignored) {
				}
				this.input = null;
				this.output = null;
				this.socket = null;
			} finally {
				try {
					if (this.socket != null) {
						this.socket.close();
					} else {
						if (this.input != null) {
							this.input.close();
						}
						if (this.output != null) {
							this.output.close();
						}
					}
				} catch (IOException ignored) {
				}
				this.input = null;
				this.output = null;
				this.socket = null;
			}
		} else {
			try {
				// Closing the socket also closes its streams, so the streams are closed directly
				// only when there is no socket.
				if (this.socket != null) {
					this.socket.close();
				} else {
					if (this.input != null) {
						this.input.close();
					}
					if (this.output != null) {
						this.output.close();
					}
				}
			} catch (IOException ignored) {
			}
			this.input = null;
			this.output = null;
			this.socket = null;
		}
	}

	public void write(ApduFrame frame) throws IOException {
		// This check covers a connection that was closed or never got a stream.
		if (this.output == null) {
			throw new IOException("无法获取输出流");
		}
		if (frame == null) {
			throw new IOException("服务端获取输出异常");
		}
		ReaderConnection.writePacket(this, frame, this.output);
	}
}
