/*
 * Exchanges hex-string APDUs with a card over the CardChannel given to the constructor. It reads
 * and writes the card number, the IMSI, the phone-number record and the SMS-centre record, checks
 * that a card is blank, sends a fixed provisioning sequence, and pulls a card number and expiry
 * out of TLV data. Every command passes through sendApdu, which logs it, sends it on the shared
 * reader and returns the response as hex, or "-4" when nothing came back. Most reads re-select
 * from 3F00 down to the target file before the read command, because each select chain sets where
 * the next read or update lands. Digit strings are stored on the card with each pair of characters
 * swapped, so writes swap before sending and reads swap back, and writers follow each update with
 * a read-back over the same chain.
 */
package com.renletro.nfc;

import android.annotation.SuppressLint;
import android.util.Log;

import com.renletro.util.ByteArrayUtil;
import com.renletro.as.LengthDecoder;
import com.renletro.reader.ReaderLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SimCardManager {
	private static final String logTag = SimCardManager.class.getSimpleName();
	/**
	 * The channel that every sendApdu call goes through; it is set once by the constructor and
	 * shared by all methods, so the file selected by one command chain is what the next command
	 * sees.
	 */
	CardChannel reader = null;

	/**
	 * Only stores the channel; no command is sent until a public method runs.
	 */
	@SuppressLint("HandlerLeak")
	public SimCardManager(CardChannel reader) {
		this.reader = reader;
	}

	/**
	 * Builds the failure string that writeCard returns; for example ("ABC", "-2", msg) becomes
	 * "ABC||-2||msg", so a caller can split on "||" to get the card number, the code (a response
	 * hex or a negative code) and the message.
	 */
	private String joinFields(String cardNo, String res, String msg) {
		return cardNo + "||" + res + "||" + msg;
	}

	/**
	 * Reads the card number, runs the write script, writes the IMSI and, when a phone number is
	 * given, the phone record. It then reads back the IMSI, SMS-centre and phone records and
	 * compares them with what was written. It returns "0" on success; each failure returns
	 * joinFields(cardNo, code, message), where code is the card's response hex, -1 (bad script
	 * entry), -2 (a different card, or an unusable last script command) or -3 (bad phone number).
	 */
	private String writeCardScript(String script, String cardNo, String imsi, String sim_phone) {
		String cmd;
		String exp;
		String entry;
		String cardNumber;
		cardNumber = cardNo;
		String resultStr = "";
		String returnStr = "";
		
		// The card number is read fresh so the script is applied only to the card cardNo came
		// from; only the final read's response is checked, and the two select responses are
		// ignored.
		String cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0A40000022FE2";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0B000000A";
		returnStr = sendApdu(cmdstr);
		
		// 24 hex characters are 10 data bytes plus the 2-byte status word.
		if (returnStr.length() != 24) {
			return joinFields(cardNo, returnStr, "读卡失败");
		} else {
			if (!returnStr.endsWith("9000")) {
				return joinFields(cardNo, returnStr, "读卡失败");
			}
			// The first 20 characters are the 10 data bytes; swapping each pair, e.g. "2143…" to
			// "1234…", gives the card number in the form callers pass as cardNo, which is then
			// compared ignoring case.
			cardNumber = returnStr.substring(0, 20);
			cardNumber = swapDigitPairs(cardNumber);
			System.out.println(cardNumber);
			if(!cardNumber.equalsIgnoreCase(cardNo)) 
			{
				return joinFields(cardNo, "-2", "白卡已更换,请重新读卡");
			}
		}
		String lastCommand = null;
		// Entries are separated by "!" and entries[0], the text before the first "!", is skipped.
		// Each entry has the form command,flag,,expected: the text after ",," is the expected
		// response with spaces removed, the text before the first "," is the command, and the flag
		// is ignored. Example: "!A0A40000023F00,S,,9FXX" sends A0A40000023F00 and expects a
		// response starting with 9F.
		String entries[] = script.split("!");
		for (int j = 1; j < entries.length; j++) {
			entry = entries[j];
			int separator = entry.indexOf(",,");
			if (-1 == separator) {
				resultStr = joinFields(cardNo, "-1", "写卡脚本格式解析返回字符错误！");
				return resultStr;
			}
			exp = entry.substring(separator + 2);
			exp = exp.replace(" ", "");
			entry = entry.substring(0, separator);
			separator = entry.indexOf(",");
			if (-1 == separator) {
				resultStr = joinFields(cardNo, "-1", "写卡脚本格式解析脚本命令错误！");
				return resultStr;
			}
			cmd = entry.substring(0, separator);
			// After the loop lastCommand holds the last script command, which is later compared
			// against the SMS-centre record.
			lastCommand = cmd;
			cmdstr = cmd;
			returnStr = sendApdu(cmdstr);
			// "9FXX" accepts any response starting with 9F; any other expectation must equal the
			// whole response hex, ignoring case, so a response carrying data fails unless the
			// expectation includes that data.
			if (exp.equalsIgnoreCase("9FXX")) {
				if (!returnStr.toUpperCase().startsWith("9F")) {
					resultStr = joinFields(cardNo, returnStr, "执行脚本指令[" + cmdstr + "]错误出错");
					return resultStr;
				}
			} else if (!returnStr.equalsIgnoreCase(exp)) {
				resultStr = joinFields(cardNo, returnStr, "执行脚本指令[" + cmdstr + "]错误出错");
				return resultStr;
			}
		}
		// "809" plus a 15-digit IMSI gives 18 characters, which are swapped pairwise into 9 bytes:
		// "809460" becomes "084906". An odd total drops the last character, because pairCount
		// rounds down.
		imsi = "809" + imsi;
		// 两两交换字符顺序
		String swappedImsi = "";
		int pairCount = imsi.length() / 2;
		for (int k = 0; k < pairCount; k++) {
			swappedImsi += imsi.substring(1, 2);
			swappedImsi += imsi.substring(0, 1);
			imsi = imsi.substring(2);
		}
		// The 9-byte swapped value is sent twice, 36 hex characters, which matches the 0x12 (18)
		// byte length in the header.
		String writeImsiCommand = "A0F4000012" + swappedImsi + swappedImsi;
		exp = sendApdu(writeImsiCommand);
		if ((!exp.equalsIgnoreCase("9000"))) {
			resultStr = joinFields(cardNo, exp, "加入IMIS失败");

			return resultStr;
		}
		// An empty phone number ends here with success, so none of the read-back checks below run;
		// a null phone number does not match and falls through to the -3 check.
		if ("".equals(sim_phone))
		{
			cmdstr = "0";
			return cmdstr;
		}
		cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");

			return resultStr;
		}
		cmdstr = "A0A40000027F10";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000026F40";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		// The fixed prefix, the 12 swapped phone characters and ten F's must total 56 hex
		// characters (28 bytes), the 0x1C length the update declares and the length the final
		// read-back compares. Example: "12345678901" plus "F" swaps to "2143658709F1".
		String lineText = "FFFFFFFFFFFFFFFFFFFFFFFFFFFF089168";
		if (sim_phone == null || sim_phone.length() != 11) {
			resultStr = joinFields(cardNo, "-3", "手机号码错误");
			return resultStr;
		}
		String temp = sim_phone + "F";
		for (int k = 0; k < temp.length()-1; k += 2) {
			lineText += temp.substring(k+1, k+1+1);
			lineText += temp.substring(k, k+1);
		}
		lineText += "FFFFFFFFFF";
		// Keeps the full record for the comparison after the last read-back.
		String phoneRecord = lineText;
		cmdstr = "A0DC01041C" + lineText;
		String updateStatus = sendApdu(cmdstr);
		if (!updateStatus.equalsIgnoreCase("9000")) {
			resultStr = joinFields(cardNo, updateStatus, "写入手机号码出错");
			return resultStr;
		}
		cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000027F20";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000026F07";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0B0000009";
		returnStr = sendApdu(cmdstr);
		if (returnStr.length() != 22) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		// the IMSI checks below report this first response
		String imsiReadStr = returnStr;
		// A 22-character response is 9 data bytes (18 characters) plus the status word; the data
		// must equal swappedImsi, so the check compares the card's stored byte order, not the
		// digits.
		String imsiData = returnStr.substring(0, 18);
		String imsiStatus = returnStr.substring(18, 22);
		if (!"9000".equalsIgnoreCase(imsiStatus)) {
			resultStr = joinFields(cardNo, returnStr, "验证IMSI失败");
			return resultStr;
		}
		if (!swappedImsi.equalsIgnoreCase(imsiData)) {
			resultStr = joinFields(cardNo, returnStr, "验证IMSI失败");
			return resultStr;
		}

		// The same IMSI check is repeated under 7FF0, so the write must show up on both paths;
		// failures here still report imsiReadStr, the response from the first path.
		cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000027FF0";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000026F07";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0B0000009";
		returnStr = sendApdu(cmdstr);
		if (returnStr.length() != 22) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		imsiData = returnStr.substring(0, 18);
		imsiStatus = returnStr.substring(18, 22);
		if (!"9000".equalsIgnoreCase(imsiStatus)) {
			resultStr = joinFields(cardNo, imsiReadStr, "验证IMSI失败");
			return resultStr;
		}
		if (!swappedImsi.equalsIgnoreCase(imsiData)) {
			resultStr = joinFields(cardNo, imsiReadStr, "验证IMSI失败");
			return resultStr;
		}

		cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000027F10";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000026F42";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0B2010428";
		returnStr = sendApdu(cmdstr);
		// the last script command carries the expected SMSP record
		if (lastCommand != null && lastCommand.length() == 90) {
			String expectedRecord = lastCommand.substring(10, 90);
			expectedRecord = expectedRecord.toUpperCase();
			if (returnStr.length() != 84) {
				returnStr = joinFields(cardNo, returnStr, "验证短信中心号码失败");
				return returnStr;
			} else {
				cardNumber = returnStr.substring(0, 80);
				cardNumber = cardNumber.toUpperCase();
				if (!"9000".equalsIgnoreCase(returnStr.substring(80, 84))) {
					returnStr = joinFields(cardNo, returnStr, "验证短信中心号码失败");
					return returnStr;
				} else if (!expectedRecord.equalsIgnoreCase(cardNumber)) {
					returnStr = joinFields(cardNo, returnStr, "验证短信中心号码失败");
					return returnStr;
				}
			}
		} else {
			cardNumber = joinFields(cardNo, "-2", "短信中心号码写入失败");
			return cardNumber;
		}

		// The phone record is read back from 6F40 under 7F10 and must equal phoneRecord, ignoring
		// case; "0" is returned only after this last check passes.
		cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000027F10";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0A40000026F40";
		returnStr = sendApdu(cmdstr);
		if (!returnStr.toUpperCase().startsWith("9F")) {
			resultStr = joinFields(cardNo, returnStr, "");
			return resultStr;
		}
		cmdstr = "A0B201041C";
		String recordRead = sendApdu(cmdstr);
		// 60 characters are the 28-byte record plus the status word.
		if (recordRead.length() != 60) {
			resultStr = joinFields(cardNo, recordRead, "电话号码校验失败");
			return resultStr;
		}
		cardNumber = recordRead.substring(0, 56);
		cardNumber = cardNumber.toUpperCase();
		if (!"9000".equalsIgnoreCase(recordRead.substring(56, 60))) {
			resultStr = joinFields(cardNo, recordRead, "电话号码校验失败");
			return resultStr;
		} else if (!phoneRecord.equalsIgnoreCase(cardNumber)) {
			resultStr = joinFields(cardNo, recordRead, "电话号码校验失败");
			return resultStr;
		}
		returnStr = "0";

		return returnStr;
	}

	/**
	 * Parses a hex TLV string into a map from tag hex to value hex, and a later element with a
	 * repeated tag replaces the earlier one. A first tag byte with its low five bits all set takes
	 * one more byte: 0x5F has them set, so "5F24" is one tag, while "5A" is one byte. A length
	 * byte above 0x80 gives the count of length bytes that follow, so "819C" means 0x9C (156)
	 * bytes. Null input, odd length, bad hex or a field running past the end raise
	 * RuntimeException.
	 */
	public static Map parseTlvToMap(String tlv) {
		Map result = new HashMap();

		if (tlv == null || tlv.length() % 2 != 0) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}

		int index = 0;

		while (index < tlv.length()) {
			try {
				String tag = tlv.substring(index, index += 2);
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					tag += tlv.substring(index, index += 2);
				}

				String length = tlv.substring(index, index += 2);

				int len = Integer.parseInt(length, 16);
				if (len > 128) {
					int n = len - 128;
					length = tlv.substring(index, index += 2 * n);
					len = Integer.parseInt(length, 16);
				}

				String value = tlv.substring(index, index += 2 * len);
				System.out.println("tag:" + tag + " len:" + length);

				result.put(tag, value);
			} catch (NumberFormatException nfe) {
				throw new RuntimeException("Error parsing number", nfe);
			} catch (IndexOutOfBoundsException ioobe) {
				throw new RuntimeException("Error processing field", ioobe);
			}
		}

		return result;
	}

	/**
	 * Applies the same parse as parseTlvToMap but keeps every element in order, duplicates
	 * included, as String[]{tag, length hex, value}; for a long-form length the stored length is
	 * the bytes after the count byte, e.g. "9C" for "819C".
	 */
	public static List parseTlvToList(String tlv) {
		List result = new ArrayList();

		if (tlv == null || tlv.length() % 2 != 0) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}

		int index = 0;

		while (index < tlv.length()) {
			try {
				String field[] = new String[3];
				String tag = tlv.substring(index, index += 2);
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					tag += tlv.substring(index, index += 2);
				}

				String length = tlv.substring(index, index += 2);

				int len = Integer.parseInt(length, 16);
				if (len > 128) {
					int n = len - 128;
					length = tlv.substring(index, index += 2 * n);
					len = Integer.parseInt(length, 16);
				}

				String value = tlv.substring(index, index += 2 * len);
				System.out.println("tag:" + tag + " len:" + length);
				field[0] = tag;
				field[1] = length;
				field[2] = value;
				result.add(field);
			} catch (NumberFormatException nfe) {
				throw new RuntimeException("Error parsing number", nfe);
			} catch (IndexOutOfBoundsException ioobe) {
				throw new RuntimeException("Error processing field", ioobe);
			}
		}

		return result;
	}

	// 两两交换字符顺序
	private static String swapDigitPairs(String imsi) {
		// Swaps each adjacent pair of characters, so "2143" becomes "1234"; the input must have
		// even length, since with an odd length the last index reads past the end and throws.
		int i;
		String out = "";
		for (i = 0; i < imsi.length(); i++) {
			if (i % 2 == 0) {
				out += imsi.charAt(i + 1);
			} else {
				out += imsi.charAt(i - 1);
			}
		}
		return out;
	}

	/**
	 * Returns the response as hex, or "-4" (the APDU could not be sent) when transmission throws or
	 * yields nothing; the exception is only printed.
	 */
	private String sendApdu(String apdu) {
		String out = "-4";
		apdu = apdu.toUpperCase();
		Log.e(logTag, "apdu:" + apdu);
		ReaderLogger.writeLog("apdu:" + apdu);
		byte[] cmdBuf = ByteArrayUtil.hexToBytes(apdu);
		byte[] res = null;
		try {
			res = reader.transmitCard(cmdBuf);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (res == null)
			return out;

		out = ByteArrayUtil.bytesToHex(res, 0, 0, res.length);
		// only the status word is logged: the data can be a card number
		Log.e(logTag, "result:" + out.substring(Math.max(0, out.length() - 4)));
		ReaderLogger.writeLog("result:" + out.substring(Math.max(0, out.length() - 4)));
		return out;
	}

	/**
	 * Returns "0" only when 6F07, read under both 7F20 and 7FF0, holds nine FF bytes with status
	 * 9000, and "-1" otherwise. A failed send yields "-4", whose length is not 22, so it also
	 * gives "-1". The select responses are not checked, and on the second path A0C0000016 is sent
	 * after the select with its response ignored.
	 */
	private String checkBlankCard() {
		String cmdstr = "A0A40000023F00";
		String returnStr = sendApdu(cmdstr);
		cmdstr = "A0A40000027F20";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0A40000026F07";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0B0000009";
		returnStr = sendApdu(cmdstr);
		if (returnStr.length() != 22) {
			return "-1";
		}
		String firstImsi = returnStr.substring(0, 18);
		String firstStatus = returnStr.substring(18, 22);
		if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(firstImsi)) {
			return "-1";
		}
		if (!"9000".equalsIgnoreCase(firstStatus)) {
			return "-1";
		}
		cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0A40000027FF0";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0C0000016";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0A40000026F07";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0B0000009";
		returnStr = sendApdu(cmdstr);
		if (returnStr.length() != 22) {
			return "-1";
		}
		String secondImsi = returnStr.substring(0, 18);
		String status = returnStr.substring(18, 22);
		if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(secondImsi)) {
			return "-1";
		}
		if (!"9000".equalsIgnoreCase(status)) {
			return "-1";
		}
		return "0";
	}

	/**
	 * Reads the 10-byte record after the 3F00 and 2FE2 selects and returns its 20 characters with
	 * each pair swapped, the same read and swap writeCardScript uses to check cardNo. It returns
	 * "-1" when the response is not 24 characters or its status is not 9000.
	 */
	private String readUsimNumber() {
		// 读取USIMNo，A0A40000023F00;A0A40000022FE2;A0B000000A
		String cmdstr = "A0A40000023F00";
		String returnStr = sendApdu(cmdstr);
		cmdstr = "A0A40000022FE2";
		returnStr = sendApdu(cmdstr);
		cmdstr = "A0B000000A";
		returnStr = sendApdu(cmdstr);
		if (returnStr.length() != 24) {
			Log.e(logTag, "24 " + returnStr.length());
			return "-1";
		}
		String status = returnStr.substring(20, 24);
		if (!status.equalsIgnoreCase("9000")) {
			Log.e(logTag, status);
			return "-1";
		}
		returnStr = returnStr.substring(0, 20);
		// 两两交换字符顺序
		String out = "";
		for (int i = 0; i < 20; i += 2) {
			out += returnStr.substring(i + 1, i + 2);
			out += returnStr.substring(i, i + 1);
		}
		return out;
	}

	/**
	 * Each select must answer with 9F before the next is sent. The record is then decoded from
	 * characters 34 to 55, the phone part of the layout writeCardScript writes:
	 * "2143658709F1FFFFFFFFFF" swaps to "12345678901FFFFFFFFFFF", and the first 11 characters are
	 * returned. An all-F record gives "-1", as does any failed step, and the card is powered off
	 * only after a number is decoded.
	 */
	private String readPhoneNumber() {
		String out = "-1";
		String cmdstr = "A0A40000023F00";
		String response = sendApdu(cmdstr);
		response = response.substring(0, 2).toUpperCase();
		if (response.equals("9F")) {	
			cmdstr = "A0A40000027F10";
			response = sendApdu(cmdstr);
			response = response.substring(0, 2).toUpperCase();

			if (response.equals("9F")) {
				cmdstr = "A0A40000026F40";
				response = sendApdu(cmdstr);
				response = response.substring(0, 2).toUpperCase();

				if (response.equals("9F")) { 
					cmdstr = "A0B201041C";
					response = sendApdu(cmdstr).trim();

					String status = response.substring(56, 60);
					if (status.equals("9000")) {
						String phoneNo = "";
						for (int i = 34; i < 56; i += 2) {
							phoneNo += response.charAt(i + 1);
							phoneNo += response.charAt(i);
						}
						phoneNo = phoneNo.substring(0, 11);
						out = phoneNo;
						if (out.equals("FFFFFFFFFFF")) {
							return "-1";
						}
						reader.cardPowerOff();
					}
				}

			}
		}
		return out;
	}

	public int writeMsgNumber(String smsNumber, byte authID) {
		return writeMsgNumber(smsNumber, null);
	}

	/**
	 * Writes the SMS-centre number to the 6F42 record under 7F10 and reads it back. It returns 1
	 * on success, -1 when the number is shorter than 11 characters after any "+86" is dropped, 3
	 * when the card-number read is not 24 characters, and 0 for every other failure.
	 */
	public int writeMsgNumber(String smsNumber, final String vcStrAuth) {
		int result = 0;
		String script = "";
		String entry = "";
		String expected = "";
		ReaderLogger.writeLog("writeMSGNumber");
		if (smsNumber.startsWith("+86")) {
			smsNumber = smsNumber.substring(3, smsNumber.length());
		}
		if (smsNumber.length() < 11) {
			Log.e(logTag, "短信中心号长度错误");
			ReaderLogger.writeLog("短信中心号长度错误");
			return -1;
		}

		// Only the last response is kept, so the select results do not matter; its length only
		// confirms that the card answered the read.
		String cardNoCommands[] = {"A0A40000023F00", "A0A40000022FE2", "A0B000000A"};

		String cardNo = "";
		for (int i = 0; i < cardNoCommands.length; i++) {
			cardNo = sendApdu(cardNoCommands[i]);
		}
		if (cardNo.length() != 24) {
			Log.e(logTag, "卡号长度不对");
			return 3;
		}
		// An 11-digit number becomes 18 characters, "801986" plus the digits plus "F", which are
		// swapped into 9 bytes; the "801986" part becomes "089168".
		smsNumber = "801986" + smsNumber + "F";
		// 两两交换字符顺序
		String swappedNumber = "";
		int pairCount = smsNumber.length() / 2;
		for (int i = 0; i < pairCount; i++) {
			swappedNumber += smsNumber.substring(1, 2);
			swappedNumber += smsNumber.substring(0, 1);
			smsNumber = smsNumber.substring(2);
		}
		String command = "";
		// Uses writeCardScript's entry format and ends in the update whose 80 data characters are
		// fixed padding, the swapped number and twelve F's; verifyMsgNumber needs this final
		// command to total 90 characters.
		script = "!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX!A0A40000026F42,S,,9FXX!A0DC010428FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF";
		script = script + swappedNumber + "FFFFFFFFFFFF,S,,9000";

		String entries[] = script.split("!");
		for (int j = 1; j < entries.length; j++) {
			entry = entries[j];
			int separator = entry.indexOf(",,");
			if (-1 == separator) {
				Log.e(logTag, "写卡脚本格式解析返回字符错误！");
				return result;
			}
			expected = entry.substring(separator + 2);
			expected = expected.trim();
			entry = entry.substring(0, separator);
			separator = entry.indexOf(",");
			if (-1 == separator) {
				Log.e(logTag, "写卡脚本格式解析脚本命令错误！");
				return result;
			}
			command = entry.substring(0, separator);
			String returnStr = sendApdu(command);
			// For exact expectations, spaces are removed from the response before comparing, and
			// unlike writeCardScript the comparison is case-sensitive; 9FXX entries only need the
			// first two characters to be 9F, ignoring case.
			if (!"9FXX".equals(expected)) {
				String[] parts = returnStr.split(" ");
				returnStr = "";
				for (int jj = 0; jj < parts.length; jj++) {
					returnStr += parts[jj];
					returnStr = returnStr.trim();
				}
				if (!returnStr.equals(expected)) {
					Log.e(logTag, "写入脚本里的最终指令出错");
					return result;
				}
			} else {
				if (!"9F".equals(returnStr.substring(0, 2).toUpperCase())) {
					Log.e(logTag, "写入脚本里的前置指令出错");
					return result;
				}
			}
		}

		// command is the last command sent, so the read-back is compared with the data just
		// written.
		if (!verifyMsgNumber(command)) {
			Log.e(logTag, "校验短信中心号失败");
			return result;
		}

		return 1;
	}

	public String checkCard() {
		return checkBlankCard();
	}

	public String writeCard(String script, String cardNo, String imsi, String sim_phone) {
		return writeCardScript(script, cardNo, imsi, sim_phone);
	}

	/**
	 * Takes the update command itself, not a number: characters 10 to 89 of a 90-character command
	 * are the expected record. It re-selects 3F00, 7F10 and 6F42, each requiring a 9F response,
	 * then reads the record. It returns true only when the 84-character response has status 9000
	 * and its 80 data characters equal the expected record, ignoring case.
	 */
	public boolean verifyMsgNumber(String script) {
		boolean result = false;
		String cmdstr = "";
		ReaderLogger.writeLog("doMSGNumber");
		cmdstr = "A0A40000023F00";
		String returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验1失败");
			return result;
		}

		cmdstr = "A0A40000027F10";
		returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验2失败");
			return result;
		}

		cmdstr = "A0A40000026F42";
		returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验3失败");
			return result;
		}
		cmdstr = "A0B2010428";
		returnStr = sendApdu(cmdstr);
		String record = "";
		if (script != null && script.length() == 90) {
			String expectedRecord = script.substring(10, 90);
			expectedRecord = expectedRecord.toUpperCase();
			if (returnStr.length() != 84) {
				Log.e(logTag, "写卡结果长度不对");
				return result;
			} else {
				record = returnStr.substring(0, 80);
				record = record.toUpperCase();
				if (!"9000".equalsIgnoreCase(returnStr.substring(80, 84))) {
					Log.e(logTag, "写卡结果为失败");
					return false;
				} else if (!expectedRecord.equalsIgnoreCase(record)) {
					Log.e(logTag, "写卡结果校验不一致");
					return false;
				}
			}
		} else {
			Log.e(logTag, "写卡指令格式错误");
			return result;
		}
		return true;
	}

	public String queryUsimNumber() {
		ReaderLogger.writeLog("queryUsimNo");
		return readUsimNumber();
	}

	/**
	 * Expects IMSI_Num in the card's stored form, the 18 swapped characters writeImsi builds, not
	 * plain digits. It reads 6F07 under 7F20 and then under 7FF0. Every select must answer 9F, and
	 * both reads must have status 9000 and data equal to IMSI_Num ignoring case; otherwise it
	 * returns false.
	 */
	public boolean verifyImsi(String IMSI_Num) {
		boolean result = false;
		ReaderLogger.writeLog("doIMSI");
		Log.d(logTag, "开始校验imsi");
		String cmdstr = "A0A40000023F00";
		String returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验imsi第一步失败");
			return result;
		}
		cmdstr = "A0A40000027F20";
		returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验imsi第二步失败");
			return result;
		}
		cmdstr = "A0A40000026F07";
		returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验imsi第三步失败");
			return result;
		}
		cmdstr = "A0B0000009";
		returnStr = sendApdu(cmdstr);
		String imsi = "";
		if (returnStr.length() != 22) {
			Log.e(logTag, "校验imsi第四步失败");
			return result;
		}
		imsi = returnStr.substring(0, 18);
		String status = returnStr.substring(18, 22);
		if (!"9000".equalsIgnoreCase(status)) {
			Log.e(logTag, "校验imsi第五步失败");
			return false;
		} else if (!IMSI_Num.equalsIgnoreCase(imsi)) {
			Log.e(logTag, "校验imsi第六步失败");
			return false;
		}
		cmdstr = "A0A40000023F00";
		returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验imsi第七步失败");
			return result;
		}
		cmdstr = "A0A40000027FF0";
		returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验imsi第八步失败");
			return result;
		}
		cmdstr = "A0A40000026F07";
		returnStr = sendApdu(cmdstr).toUpperCase();
		if (!returnStr.startsWith("9F")) {
			Log.e(logTag, "校验imsi第九步失败");
			return result;
		}
		cmdstr = "A0B0000009";
		returnStr = sendApdu(cmdstr);
		imsi = "";
		if (returnStr.length() != 22) {
			Log.e(logTag, "校验imsi第十步失败");
			return result;
		}
		imsi = returnStr.substring(0, 18);
		status = returnStr.substring(18, 22);
		if (!"9000".equalsIgnoreCase(status)) {
			Log.e(logTag, "校验imsi第十一步失败");
			return false;
		} else if (!IMSI_Num.equalsIgnoreCase(imsi)) {
			Log.e(logTag, "校验imsi第十二步失败");
			return false;
		}
		return true;
	}

	/**
	 * Uses the same "809" prefix and pair swap as writeCardScript, so a 15-digit IMSI gives the
	 * 18-character value sent twice in the 0x12-byte update. It returns 1 when the update answers
	 * exactly 9000 after spaces are removed and verifyImsi confirms both read paths, 3 when the
	 * card-number read is not 24 characters, and 0 otherwise.
	 */
	public int writeImsi(String imsi) {
		int result = 0;
		ReaderLogger.writeLog("writeIMSI");
		String cardNoCommands[] = {"A0A40000023F00", "A0A40000022FE2", "A0B000000A"};

		String cardNo = "";
		for (int i = 0; i < cardNoCommands.length; i++) {
			cardNo = sendApdu(cardNoCommands[i]);
		}

		if (cardNo.length() != 24) {
			Log.e(logTag, "卡号长度不对");
			return 3;
		}
		imsi = "809" + imsi;
		String swappedImsi = "";
		int pairCount = imsi.length() / 2;
		for (int k = 0; k < pairCount; k++) {
			swappedImsi += imsi.substring(1, 2);
			swappedImsi += imsi.substring(0, 1);
			imsi = imsi.substring(2);
		}
		String writeImsiCommand = "A0F4000012" + swappedImsi + swappedImsi;
		String status = sendApdu(writeImsiCommand).replace(" ", "");
		if (!"9000".equals(status)) {
			Log.e(logTag, "写入IMSI失败");
			return result;
		}
		if (verifyImsi(swappedImsi)) {
			Log.e(logTag, "写入IMSI成功");
			result = 1;
		}
		return result;
	}

	public String queryPhoneNumber() {
		ReaderLogger.writeLog("queryPhoneNumber");
		return readPhoneNumber();
	}

	/**
	 * Only the final read's response is checked; the select and A0C000000F responses are ignored.
	 * It returns the first 20 characters unswapped, "-4" when the read could not be sent, and "-1"
	 * when the response is shorter than 20 characters.
	 */
	public String readSmsCenter() {
		String out = "";
		ReaderLogger.writeLog("readMobileCardSM");
		String cmdstr = "A0A40000023F00";
		sendApdu(cmdstr);
		cmdstr = "A0A40000022F02";
		sendApdu(cmdstr);
		cmdstr = "A0C000000F";
		sendApdu(cmdstr);
		cmdstr = "A0B000000A";
		String response = sendApdu(cmdstr);
		if ("-4".equals(response)) {
			return "-4";
		}
		if (response.length() < 20) {
			return "-1";
		}
		out = response.substring(0, 20);
		return out;
	}

	// 发卡
	public String writeMobileCard(String param) {
		// Sends a fixed chain of commands and then param in one command. It returns "30" plus the
		// final response with a fixed prefix and trailing 9000 removed. It returns "-4" when any
		// send fails, "-5" when the param command does not end in 9000, and "-1" when the final
		// response is under 28 characters.
		ReaderLogger.writeLog("writeMobileCard");
		// A 230-character param gets a fixed 72-character header, giving 302 hex characters or 151
		// bytes, the 0x97 length the a0c20000 command declares; params of other lengths are sent
		// as given.
		if (param.length() == 230) {
			param = "D1819402028381060891683108100005F00B818360" + "08A1018016937FF6" + "21218190912123" + param;
		}
		ArrayList<String> commands = new ArrayList<String>();
		commands.add("a010000015ffffffffffffffffffffffffffffffffffffffffff");
		commands.add("a01400000c810301250082028281030110");
		commands.add("a01400000c810301050082028281030110");
		commands.add("a01400000c810301030082028281030110");
		String s = "";
		String out = null;
		// The four commands are tried in order until one answers exactly "9000". A status word
		// starting with 91 is followed by a0120000 plus its second byte, repeated while the answer
		// still ends in 91xx; for example "9122" leads to "a012000022". A response shorter than 4
		// characters stops the loop.
		for (int i = 0; (!s.equals("9000")) && (i < commands.size()); i++) {
			s = sendApdu(commands.get(i));
			if ("-4".equals(s)) {
				return "-4";
			}
			int len = s.length();
			if (len < 4) {
				Log.e(logTag, "写卡失败");
				break;
			}

			if ((len >= 4) && (s.substring(len - 4, len - 2).equals("91"))) {
				do {
					s = sendApdu("a0120000" + s.substring(len - 2, len));
					if ("-4".equals(s)) {
						return "-4";
					}
					len = s.length();
				} while ((len >= 4) && (s.substring(len - 4, len - 2).equals("91")));
			}
		}
		// The param command runs only once the chain has reached "9000"; otherwise the last chain
		// response flows into the length check below. A non-9000 answer gets one a0120000
		// follow-up with its last byte, and that reply must end in 9000.
		if (s.equals("9000")) {
			s = sendApdu("a0c2000097" + param);
			if ("-4".equals(s)) {
				return "-4";
			} else if (!s.equals("9000")) {
				s = sendApdu("a0120000" + s.substring(s.length() - 2, s.length()));
			}
			if (!s.endsWith("9000")) {
				return "-5";
			}
		}
		Log.e(logTag, s);
		ReaderLogger.writeLog("写卡结果:" + s);
		if (s.length() < 28) {
			return "-1";
		} else {
			// The fixed response prefix and the trailing "9000" are removed and "30" is prepended.
			out = "30" + s.replace("D0118103012181820281028D060430", "").replaceAll("9000$", "");
		}
		return out;
	}

	/**
	 * Uses 00-class commands and no 3F00 select. The read asks for 8 bytes and the first 16
	 * characters are returned, but a response shorter than 20 characters gives "-1" and a failed
	 * send gives "-4".
	 */
	public String readSmsCenterShort() {
		String out = "";
		ReaderLogger.writeLog("readMobileCardSM_hb");
		sendApdu("00A4000C022F02");
		String response = sendApdu("00B0000008");
		if ("-4".equals(response)) {
			return "-4";
		}
		if (response.length() < 20) {
			return "-1";
		}
		out = response.substring(0, 16);
		return out;
	}

	/**
	 * Returns the record read after the 3F00 and 2FE2 selects, unswapped, with its last four
	 * characters cut off; only the response length (at least 24) is checked, not the status word's
	 * value.
	 */
	public String readCardInfo() {
		String out = "";
		ReaderLogger.writeLog("readMobileCardInfo");
		String cmdstr = "A0A40000023F00";
		sendApdu(cmdstr);
		cmdstr = "A0A40000022FE2";
		sendApdu(cmdstr);
		cmdstr = "A0B000000A";
		String response = sendApdu(cmdstr);
		if ("-4".equals(response)) {
			return "-4";
		}
		if (response.length() < 24) {
			return "-1";
		}
		out = response.substring(0, response.length() - 4);
		return out;
	}

	/**
	 * Reverses writeImsi's encoding; for example, a stored "084906…" swaps back to "809460…" and
	 * "460…" is returned.
	 */
	public String readImsi() {
		String out = "";
		ReaderLogger.writeLog("readCardIMSI");
		String cmdstr = "A0A40000023F00";
		sendApdu(cmdstr);
		cmdstr = "A0A40000027F20";
		sendApdu(cmdstr);
		cmdstr = "A0A40000026F07";
		sendApdu(cmdstr);
		cmdstr = "A0B0000009";
		String imsi = sendApdu(cmdstr);
		// Characters 3 onward are kept, which drops the swapped-in prefix and leaves the 15 IMSI
		// digits; a failed or short response throws.
		imsi = swapDigitPairs(imsi.substring(0, 18)).substring(3, 18);
		out = imsi;
		return out;
	}

	/**
	 * Decodes characters 56 to 77 of the 6F42 record. With writeMsgNumber's 80-character layout
	 * these follow the "089168" part, so "2143658709F1FFFFFFFFFF" swaps to a string whose first 11
	 * characters, "12345678901", are returned. A failed or short response throws.
	 */
	public String readMsgNumber() {
		String out = "";
		ReaderLogger.writeLog("readCardMSGNumber");
		String cmdstr = "A0A40000023F00";
		sendApdu(cmdstr);
		cmdstr = "A0A40000027F10";
		sendApdu(cmdstr);
		cmdstr = "A0A40000026F42";
		sendApdu(cmdstr);
		cmdstr = "A0B2010428";
		String msgNumber = sendApdu(cmdstr);
		msgNumber = swapDigitPairs(msgNumber.substring(56, 78)).substring(0, 11);
		out = msgNumber;
		return out;
	}

	// 读取卡号与有效期，返回 "卡号=有效期"
	public String readCardNumberAndExpiry() {
		// Sends four commands in order and stops with "" at the first failed send, empty response
		// or status other than 9000. The second response's characters, from index 10 up to 12 plus
		// twice the value LengthDecoder.bytesToInt gives from its bytes, are appended to the third
		// command. The fourth response, minus its status word, is parsed as TLV. The first
		// element's value is parsed again, and tags 5A and 5F24 are joined as "number=expiry" with
		// every "F" removed. A fourth response of 20 characters or fewer is returned as it is.
		String sendArray[] = {"00A404000E315041592E5359532E4444463031", "00B2010C00", "00A40400", "00B2011400"};
		String ret = "";
		for (int i = 0; i < sendArray.length; i++) {
			ret = sendApdu(sendArray[i]);
			if ("-4".equals(ret) || ret.equals("")) {
				ret = "";
				break;
			} else if (!ret.substring(ret.length() - 4, ret.length()).equals("9000")) {
				ret = "";
				break;
			} else {
				if (i == 1) {
					String t70lv = ret.substring(10, LengthDecoder.bytesToInt(true, 5, 1, ByteArrayUtil.hexToBytes(ret)) * 2 + 10 + 2);
					sendArray[i + 1] += t70lv;
				}
			}
		}
		if (ret.length() > 20) {
			List t70l = parseTlvToList(ret.substring(0, ret.length() - 4));
			Map t70Map = parseTlvToMap(((String[]) t70l.get(0))[2]);
			String cardExpiry = (String) t70Map.get("5F24");
			ret = (String) t70Map.get("5A") + "=" + cardExpiry;
			ret = ret.replace("F", "");
		}
		return ret;
	}
	
	
}
