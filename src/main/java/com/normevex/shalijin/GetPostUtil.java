/*
 * Sends HTTP requests through HttpURLConnection and returns the reply body, read as UTF-8 with
 * line breaks dropped. sendGet rebuilds the URL with params as the query. sendPost and postjson
 * send their text as the body, with a form or JSON content type. Each path ends in send, which
 * logs failures and returns whatever it has read, "" when nothing was read.
 */
package com.normevex.shalijin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * HTTP GET and POST that return the reply's body; "" when the request fails.
 */
public class GetPostUtil {

	//查询串里的引号、括号等（如 JSON 参数）按 URI 规则转义后发送
	public static String sendGet(String url, String params) {
		try {
			URL u = new URL(url);
			// The multi-argument URI constructor quotes illegal characters and toASCIIString
			// percent-encodes non-ASCII, so a space becomes %20; any query already in url is
			// dropped, since only protocol, authority and path are kept.
			return send("GET", new URI(u.getProtocol(), u.getAuthority(), u.getPath(), params, null).toASCIIString(), null, null);
		} catch (Exception e) {
			return "";
		}
	}

	public static String sendPost(String url, String params) {
		return send("POST", url, params, "application/x-www-form-urlencoded");
	}

	public static String postjson(String url, String json) {
		return send("POST", url, json, "application/json;charset=UTF-8");
	}

	private static String send(String method, String url, String body, String contentType) {
		StringBuilder sb = new StringBuilder();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod(method);
			// GET passes a null body, so no output stream is opened and no Content-Type is set.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (Exception e) {
			// A timeout (5 s to connect, 10 s to read) or an error status throws here; the text
			// gathered so far is still returned.
			Log.e("GetPostUtil", method + " " + url + " 异常：" + e.getMessage());
		}
		return sb.toString();
	}
}
