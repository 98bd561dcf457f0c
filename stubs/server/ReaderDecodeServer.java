package server;

import com.renletro.apdu.ApduFrame;
import com.renletro.apdu.ApduMessage;
import com.renletro.channel.FrameChannel;
import com.renletro.channel.SessionChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the reader SDK's decode server (the SAM server), which can't be had; plain, on
 * 127.0.0.1: it decodes nothing. On its port it takes sessions: an access request (command 0) is
 * granted when it names an account, with an ACCESS_ID made of the account and its SEQUENCE; then
 * each frame of the reader is answered with the next step, carrying the data the frame carried:
 * the opened card (0x90) with AUTH_ID (-92), the reply to that with READ_INFO (-91), and the reply
 * to that (the card's data) with the card (-14). Stop (-1) ends the session; any other frame is
 * answered with status 1. On its manage port it answers pings (0x06) after DELAY ms (0 if not
 * given), which stands for its distance.
 *
 * java server.ReaderDecodeServer PORT MANAGE_PORT [DELAY_MS]
 */
public class ReaderDecodeServer {
	private final ServerSocket sessions, manage;
	private final int delay;
	private volatile ApduMessage lastAccess;

	public ReaderDecodeServer(int port, int managePort, int delay) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		this.sessions = new ServerSocket(port, 50, local);
		this.manage = new ServerSocket(managePort, 50, local);
		this.delay = delay;
	}

	public int port() {
		return sessions.getLocalPort();
	}

	public int managePort() {
		return manage.getLocalPort();
	}

	/**
	 * HOST:PORT:MANAGE_PORT, as the management server lists it.
	 */
	public String address() {
		return "127.0.0.1:" + port() + ":" + managePort();
	}

	/**
	 * The last access request it was sent.
	 */
	public ApduMessage lastAccess() {
		return lastAccess;
	}

	public void start() {
		accept(sessions, false);
		accept(manage, true);
	}

	public void close() throws IOException {
		sessions.close();
		manage.close();
	}

	private void accept(final ServerSocket server, final boolean pings) {
		Thread t = new Thread() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread session = new Thread() {
							public void run() {
								try {
									if (pings) ping(s); else session(s);
								} catch (Exception e) {
									System.out.println("decode server: " + e);
								} finally {
									try { s.close(); } catch (IOException ignored) { }
								}
							}
						};
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						if (!server.isClosed())
							System.out.println("decode server: " + e);
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void ping(Socket s) throws Exception {
		FrameChannel channel = FrameChannel.forSocket(s, null, null);
		ApduFrame ping = channel.read();
		Thread.sleep(delay);
		channel.write(ping.getCommand() == 0x06 ? ping : ping.setParam((byte) 1));
	}

	private void session(Socket s) throws IOException {
		SessionChannel channel = SessionChannel.open(s, null, null);
		while (true) {
			ApduFrame frame = channel.receive(new ApduFrame());
			byte command = frame.getCommand();
			if (command == -1) {
				return;
			}
			ApduFrame reply = new ApduFrame().setData(frame.getData());
			if (command == 0) {
				ApduMessage access = (ApduMessage) new ApduMessage().parse(frame.toBytes());
				lastAccess = access;
				Object account = access.get("ACCESS_ACCOUNT");
				reply = new ApduMessage().put("ACCESS_ID", account + "-" + access.get("SEQUENCE"))
						.setParam((byte) (account == null || "".equals(account) ? 1 : 0));
			} else if (command == (byte) 0x90) {
				reply.setCommand((byte) -92);
			} else if (command == -92) {
				reply.setCommand((byte) -91);
			} else if (command == -91) {
				reply.setCommand((byte) -14);
			} else {
				reply.setCommand(command).setParam((byte) 1);
			}
			channel.send(reply.setTarget((byte) 16));
		}
	}

	public static void main(String[] args) throws Exception {
		ReaderDecodeServer s = new ReaderDecodeServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("decode server on 127.0.0.1:" + s.port() + ", manage port " + s.managePort());
		s.start();
		Thread.currentThread().join();
	}
}
