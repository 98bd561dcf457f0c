package server;

import com.renletro.apdu.ApduMessage;
import com.renletro.channel.FrameChannel;
import com.renletro.json.JsonArray;
import com.renletro.json.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the reader SDK's management server, which can't be had; on 127.0.0.1. It speaks
 * the SDK's frames (ApduMessage): "get services" (0x02) is answered with the decode servers it was
 * started with, a ping (0x06) with the ping, and a log upload (0x32) is taken into its folder. A
 * request whose account and password are not the ones it was started with, or any other request,
 * is answered with status 1.
 *
 * java server.ReaderManagementServer PORT ACCOUNT PASSWORD UPLOAD_DIR [HOST:PORT:MANAGE_PORT ...]
 */
public class ReaderManagementServer extends Thread {
	private final ServerSocket server;
	private final String account, password;
	private final File uploads;
	private final String[] services;

	public ReaderManagementServer(int port, String account, String password, File uploads, String... services)
			throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.account = account;
		this.password = password;
		this.uploads = uploads;
		this.services = services;
		setDaemon(true);
	}

	public int port() {
		return server.getLocalPort();
	}

	/**
	 * Stops taking connections; returns once the last one is answered.
	 */
	public void close() throws IOException, InterruptedException {
		server.close();
		join();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
			} catch (IOException e) {
				if (!server.isClosed())
					System.out.println("management server: " + e);
			}
		}
	}

	private void serve(DataInputStream in, DataOutputStream out) throws IOException {
		FrameChannel channel = FrameChannel.forStreams(in, out);
		ApduMessage request = (ApduMessage) channel.read();
		boolean allowed = account.equals(request.get("ACCESS_ACCOUNT"))
				&& password.equals(request.get("ACCESS_PASSWORD"));
		ApduMessage reply = new ApduMessage();
		reply.setCommand(request.getCommand()).setParam((byte) 1);
		if (request.getCommand() == 0x06) {
			reply = request;
		} else if (request.getCommand() == 0x02 && allowed) {
			JsonArray list = new JsonArray();
			for (String service : services) {
				String[] a = service.split(":");
				JsonObject o = new JsonObject();
				o.put("IP", a[0]);
				o.put("PORT", Integer.valueOf(a[1]));
				o.put("MANAGE_PORT", Integer.valueOf(a[2]));
				list.add(o);
			}
			reply.put("SERVICES", list).setParam((byte) 0);
		} else if (request.getCommand() == 0x32 && allowed) {
			channel.write(reply.setParam((byte) 0));
			byte[] file = new byte[((Number) request.get("FILE_SIZE")).intValue()];
			in.readFully(file);
			uploads.mkdirs();
			try (FileOutputStream f = new FileOutputStream(new File(uploads, (String) request.get("FILE_NAME")))) {
				f.write(file);
			}
		}
		channel.write(reply);
	}

	public static void main(String[] args) throws Exception {
		String[] services = new String[args.length - 4];
		System.arraycopy(args, 4, services, 0, services.length);
		ReaderManagementServer s = new ReaderManagementServer(Integer.parseInt(args[0]), args[1], args[2],
				new File(args[3]), services);
		System.out.println("management server on 127.0.0.1:" + s.port());
		s.start();
		s.join();
	}
}
