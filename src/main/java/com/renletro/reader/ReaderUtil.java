/*
 * Static helpers for the reader client. Error texts are keyed by integer code in a map built once
 * when the class loads. buildReportJson turns the connection details and an error code into a JSON
 * report. sendReport wraps that report in a byte frame and sends it to a host on a background
 * thread. The remaining helpers decode a little-endian float, derive a device id, hex-encode a
 * SHA-1 digest and read a whole file into memory.
 */
package com.renletro.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.renletro.as.LengthDecoder;

public class ReaderUtil {
	/**
	 * Filled at class load with Integer keys, so lookups must pass an int or Integer code.
	 */
	public static Map errorMessages = new HashMap();

	static {
		errorMessages = buildErrorMessages();
	}

	public static float bytesToFloat(byte[] bytes, int index) {
		// bytes[index] is the lowest-order byte. For 00 00 80 3F the int is 0x3F800000, which
		// gives 1.0f. The array needs at least index+4 bytes.
		int value = (int) ((((0xFF & ((long) bytes[index + 0])) << 0)
				| ((0xFF & ((long) bytes[index + 1])) << 8)
				| ((0xFF & ((long) bytes[index + 2])) << 16) | ((0xFF & ((long) bytes[index + 3])) << 24)));
		return Float.intBitsToFloat(value);
	}

	/**
	 * Falls back from the telephony device id to the Wi-Fi MAC when the id is null, empty or "0"; any
	 * other failure yields a fixed placeholder text, never null.
	 */
	public static String deviceIdOrMac(Context context) {
		String deviceId = "";
		try {
			TelephonyManager telephonyManager = null;
			try {
				telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// A missing permission leaves deviceId empty, which sends control into the Wi-Fi
				// MAC fallback below.
				deviceId = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				Log.e("ReaderUtil", "没授予手机权限:" + e.getMessage());
				deviceId = "";
			}

			if ((deviceId == null) || deviceId.equals(null)
					|| deviceId.equals("") || deviceId.equals("0")) {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				deviceId = info.getMacAddress().toUpperCase();
			}

			deviceId = deviceId.toUpperCase();

		} catch (Exception e) {
			deviceId = "无法获取串号";
		}
		return deviceId;
	}

	public static String buildReportJson(ManagerInfo info, int errorCode,
			String decodeTime, String currentTime) {
		JSONObject jsonObj = new JSONObject();
		// If a put throws, the catch keeps whatever fields were already added, and that partial
		// object is still serialized.
		try {
			jsonObj.put("TOKEN", info.token());
			jsonObj.put("DECODE_TIME", decodeTime);
			jsonObj.put("END_TIME", currentTime);
			jsonObj.put("APP_ID", info.appid());
			jsonObj.put("READER_TYPE", info.connectMethod());
			jsonObj.put("READER_SERIAL", info.deviceSn());
			jsonObj.put("ERROR_CODE", errorCode);
			// errorCode is autoboxed to Integer to match the map keys, so a code that is not
			// listed yields null.
			jsonObj.put("ERROR_MESSAGE", errorMessages.get(errorCode));
			jsonObj.put("REDIS_SERVER", info.redisServer());
			jsonObj.put("BUSI_DATA", GuidUtils.getInstance().getCurrentId());
			jsonObj.put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL);
			jsonObj.put("TERMINAL_VERSION",
					Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
			jsonObj.put("BUSI_SERIAL", info.crmSn());
			jsonObj.put("DRIVER_VERSION", info.driverVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	public static String sha1Hex(String targetHex) {
		String sha1Hex = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The string is hashed as bytes in the platform default charset.
			md.update(targetHex.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				String tmpHex = Integer.toHexString(0xFF & digest[i]);
				if (tmpHex.length() < 2) {
					// Each byte becomes two lowercase hex digits, so 0x0A gives "0a" rather than
					// "a" and the result is always 40 characters long.
					sb.append(0);
				}
				sb.append(tmpHex);
			}

			sha1Hex = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// When SHA-1 is unavailable the method returns the empty string.
			e.printStackTrace();
		}

		return sha1Hex;
	}

	@SuppressLint("UseSparseArrays")
	public static Map buildErrorMessages() {
		// Keys are autoboxed Integers: 21 to 23 and 99 for token and authentication results, and
		// -1 to -12 for connection and reading failures.
		Map errorMap = new HashMap();
		errorMap.put(21, "21:没有传入令牌");
		errorMap.put(22, "22:安全认证令牌无效");
		errorMap.put(23, "23:令牌已超时");
		errorMap.put(99, "99:认证失败");
		errorMap.put(-1, "-1:连接NFC失败，请重启NFC功能再试");
		errorMap.put(-2, "-2:连接读头失败,请重启读头电源再试");
		errorMap.put(-3, "-3:网络错误,请检查网络连接是否正常");
		errorMap.put(-4, "-4:没有检测到身份证,请检查身份证是否正确放置");
		errorMap.put(-5, "-5:与后台传输超时,请更换较好的网络环境再试");
		errorMap.put(-6, "-6:读取身份证出错,请不要移动身份证");
		errorMap.put(-7, "-7:读取出错,请重试");
		errorMap.put(-8, "-8:打开身份证错误,请检查身份证是否正确放置");
		errorMap.put(-9, "-9:连接服务器失败,请检查网络是否正常连接");
		errorMap.put(-10, "-10:获取服务器地址失败，请检查后台配置是否正确");
		errorMap.put(-11, "-11:网络传输中断，请检测网络是否正常");
		errorMap.put(-12, "-12:服务器繁忙,请稍后再试");
		return errorMap;
	}

	public static void sendReport(final int errorCode,
			final ManagerInfo managerInfo, final String host, final int port,
			final String decodeTime) {
		try {
			String currentTime = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// Nothing is sent for code 0 or a null host.
			if (errorCode != 0 && host != null) {
				byte[] jsonBytes = buildReportJson(managerInfo, errorCode,
						decodeTime, currentTime).getBytes();

				// Frame: 0x55 0xAA, 2-byte length, 0x5C, error code byte, JSON payload, 0xFF
				int packlen = jsonBytes.length + 2;
				byte[] packlen_buf = LengthDecoder.intToBytes(packlen, false);
				// Only the first byte of this array is copied, at buffer[5].
				byte[] typeByte = LengthDecoder.toByteArray(errorCode);

				// With 100 bytes of JSON the buffer is 107 bytes long, the JSON fills positions 6
				// to 105 and 0xFF goes in position 106.
				byte[] buffer = new byte[packlen + 5];
				buffer[0] = (byte) 0x55;
				buffer[1] = (byte) 0xAA;
				System.arraycopy(packlen_buf, 0, buffer, 2, 2);
				buffer[4] = (byte) 0x5C;

				System.arraycopy(typeByte, 0, buffer, 5, 1);
				System.arraycopy(jsonBytes, 0, buffer, 6, jsonBytes.length);
				buffer[buffer.length - 1] = (byte) 0xFF;
				final byte[] data = buffer;
				// The method returns straight away; send failures are only printed on the worker
				// thread, and the socket is closed in finally.
				new Thread(new Runnable() {
					public void run() {
						Socket socket = new Socket();
						try {
							socket.setTrafficClass(18);
							socket.setReceiveBufferSize(64);
							socket.setSendBufferSize(64);
							socket.setTcpNoDelay(true);
							// Reads time out after 10 s and the connect attempt after 5 s.
							socket.setSoTimeout(10000);
							// Binding to null picks an ephemeral local port and a local address.
							socket.bind(null);
							socket.connect(new InetSocketAddress(host, port),
									5000);
							OutputStream outputStream = socket
									.getOutputStream();

							outputStream.write(data, 0, data.length);
							outputStream.flush();
						} catch (Throwable e) {
							e.printStackTrace();
						} finally {
							try {
								socket.close();
							} catch (IOException e) {
							}
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] readFileBytes(String filePath) {
		byte[] readBytes = null;
		try {
			File file = new File(filePath);
			FileInputStream inputStream = new FileInputStream(file);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int size = 0;
			// The file is copied in 1024-byte chunks until read reports end of stream.
			while ((size = inputStream.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			inputStream.close();
			out.close();
			readBytes = out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readBytes;
	}
}
