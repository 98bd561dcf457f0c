// Stand-in for the message server that the reminder service polls (SPJKDI_IN + "/svcERP30/aa.aspx"), which can't be
// had here. On 127.0.0.1 only. cmdKind=YTG_APP_AddNotifyMsg&UID=..&MsgTitle=..&Msg=.. gives it a message for a user;
// cmdKind=YTG_APP_GetNotifyMsg&inParam={"Param":[{"UID":".."}]} answers that user's messages, each once.
// Run: java -cp target/classes server.NotifyMsgServer [port, default 8080]
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyMsgServer {

	//各用户待取的消息（JSON 对象）
	private static final Map<String, List<String>> messages = new HashMap<String, List<String>>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/svcERP30/aa.aspx", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
			String cmdKind = String.valueOf(query.get("cmdKind"));
			String reply = "{\"rslt\":\"1\",\"err\":\"unknown cmdKind\",\"cmdKind\":" + quote(cmdKind) + "}";
			if (cmdKind.equals("YTG_APP_AddNotifyMsg")) {
				add(query.get("UID"), query.get("MsgTitle"), query.get("Msg"));
				reply = "{\"rslt\":\"0\",\"err\":\"\",\"cmdKind\":\"YTG_APP_AddNotifyMsg\"}";
			} else if (cmdKind.equals("YTG_APP_GetNotifyMsg")) {
				Matcher uid = Pattern.compile("\"UID\"\\s*:\\s*\"([^\"]*)\"").matcher(String.valueOf(query.get("inParam")));
				List<String> data = take(uid.find() ? uid.group(1) : "");
				reply = "{\"rslt\":\"0\",\"err\":\"\",\"cmdKind\":\"YTG_APP_GetNotifyMsg\",\"rtnData\":{\"Data\":["
						+ String.join(",", data) + "]},\"outCtrl\":[{\"DataWhere\":\"\",\"Ord\":\"\",\"BeginRecordNo\":\"\","
						+ "\"RecordCnt\":\"\",\"AllRecordCnt\":\"" + data.size() + "\"}]}";
			}
			byte[] body = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static synchronized void add(String uid, String title, String msg) {
		List<String> list = messages.computeIfAbsent(uid, k -> new ArrayList<String>());
		list.add("{\"MsgOrd\":" + (list.size() + 1) + ",\"MsgTitle\":" + quote(title) + ",\"Msg\":" + quote(msg)
				+ ",\"PicUrl\":\"\",\"Ext1\":\"\",\"Ext2\":\"\",\"Ext3\":\"\",\"Ext4\":\"\",\"Ext5\":\"\"}");
	}

	private static synchronized List<String> take(String uid) {
		List<String> list = messages.remove(uid);
		return list == null ? new ArrayList<String>() : list;
	}

	private static String quote(String text) {
		return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("message server on http://127.0.0.1:" + server.getAddress().getPort() + "/svcERP30/aa.aspx");
	}
}
