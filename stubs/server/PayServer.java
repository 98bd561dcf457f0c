// Stand-in for the app's pay back end, which can't be had here: a plain program on 127.0.0.1 that answers the prepay
// requests from the query it gets (Body, Subject, TotalAmount, OutTradeNo). /Pay/WXpaySign answers WeChat Pay's app
// parameters as JSON, signed with the merchant key (MD5 of the sorted pairs), or retcode/retmsg for an order it
// refuses; /Pay/AlipaySign answers Alipay's order string (unsigned: the Alipay stand-in checks no signature).
// Nothing is charged here. Run: java stubs/server/PayServer.java [port]   (default 13018)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class PayServer {

	public static String weiXinAppId = "YOUR_WEIXIN_APP_ID";
	public static String weiXinMchId = "YOUR_WEIXIN_MCH_ID";
	public static String weiXinKey = "YOUR_WEIXIN_API_KEY";
	public static String aliPayAppId = "YOUR_ALIPAY_APP_ID";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 13018);
		System.out.println("pay back end on http://127.0.0.1:" + server.getAddress().getPort() + "/Pay/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Pay/WXpaySign", exchange -> answer(exchange, 200, weiXin(query(exchange))));
		server.createContext("/Pay/AlipaySign", exchange -> {
			Map<String, String> q = query(exchange);
			String refused = refused(q, false);
			answer(exchange, refused == null ? 200 : 400, refused == null ? aliPay(q) : refused);
		});
		server.start();
		return server;
	}

	// the query's pairs (HttpClient sends the app's text percent-encoded as UTF-8)
	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	// why the order is refused, or null: an order number of 1-32 letters, digits, _ or -, and an amount above
	// nothing (WeChat counts whole fen, Alipay yuan with at most two decimals)
	static String refused(Map<String, String> q, boolean fen) {
		if (!q.getOrDefault("OutTradeNo", "").matches("[\\w-]{1,32}")) {
			return "invalid OutTradeNo";
		}
		if (!q.getOrDefault("TotalAmount", "").matches(fen ? "[0-9]+" : "[0-9]+(\\.[0-9]{1,2})?")
				|| new BigDecimal(q.get("TotalAmount")).signum() <= 0) {
			return "invalid TotalAmount";
		}
		return null;
	}

	static String weiXin(Map<String, String> q) {
		String refused = refused(q, true);
		if (refused != null) {
			return "{\"retcode\":-1,\"retmsg\":\"" + refused + "\"}";
		}
		TreeMap<String, String> p = new TreeMap<String, String>();
		p.put("appid", weiXinAppId);
		p.put("partnerid", weiXinMchId);
		p.put("prepayid", "wx" + q.get("OutTradeNo") + "_" + q.get("TotalAmount"));
		p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		p.put("package", "Sign=WXPay");
		StringBuilder signed = new StringBuilder();
		StringBuilder json = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
			json.append(json.length() == 0 ? "{" : ",").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
		}
		return json + ",\"sign\":\"" + md5(signed + "key=" + weiXinKey) + "\"}";
	}

	static String aliPay(Map<String, String> q) {
		String biz = "{\"out_trade_no\":\"" + q.get("OutTradeNo") + "\",\"total_amount\":\"" + q.get("TotalAmount")
				+ "\",\"subject\":\"" + json(q.get("Subject")) + "\",\"body\":\"" + json(q.get("Body")) + "\"}";
		return "app_id=" + aliPayAppId + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
				+ "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
				+ URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), StandardCharsets.UTF_8) + "&version=1.0";
	}

	static String json(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
