package com.renletro.codec;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The text block of an ID card: 256 bytes of UCS-2 (little-endian), fields padded with spaces.
 * In characters: name 15, gender code 1, nation code 2, birth date 8 (yyyyMMdd), address 35,
 * number 18, issuing authority 15, valid from 8 and valid to 8 (yyyyMMdd or 长期), then room left
 * free. The gender and nation codes are given by their names.
 */
public class IdCardParser {
	/**
	 * Field order matches LENGTHS index for index; the lengths add up to 110 of the block's 128
	 * characters.
	 */
	private static final String[] KEYS = { "ID_NAME", "ID_GENDER_NAME", "ID_NATION_NAME", "ID_BIRTHDAY",
			"ID_ADDRESS", "ID_NUMBER", "ID_ASSIGN_ORG", "ID_VALID_FROM", "ID_VALID_TO" };
	/**
	 * Each field starts where the one before it ends. For example, the nation code is characters
	 * 16 and 17, and the birth date is characters 18 to 25.
	 */
	private static final int[] LENGTHS = { 15, 1, 2, 8, 35, 18, 15, 8, 8 };
	private static final String[] GENDERS = { "未知", "男", "女" };
	private static final String[] NATIONS = ("汉 蒙古 回 藏 维吾尔 苗 彝 壮 布依 朝鲜 满 侗 瑶 白 土家 哈尼 哈萨克 傣 黎 傈僳 佤 畲 高山 "
			+ "拉祜 水 东乡 纳西 景颇 柯尔克孜 土 达斡尔 仫佬 羌 布朗 撒拉 毛南 仡佬 锡伯 阿昌 普米 塔吉克 怒 乌孜别克 俄罗斯 鄂温克 德昂 "
			+ "保安 裕固 京 塔塔尔 独龙 鄂伦春 赫哲 门巴 珞巴 基诺").split(" ");

	/**
	 * charset null reads the card's UCS-2.
	 */
	public static Map<String, String> parse(byte[] text, String charset) {
		// With UCS-2, each 2 bytes is one character, so 256 bytes give 128 characters.
		String s = new String(text, Charset.forName(charset == null ? "UTF-16LE" : charset));
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0, at = 0; i < KEYS.length; at += LENGTHS[i++]) {
			map.put(KEYS[i], s.substring(at, at + LENGTHS[i]).trim());
		}
		// Gender codes count from 0: "1" gives 男.
		map.put("ID_GENDER_NAME", name(GENDERS, 0, map.get("ID_GENDER_NAME")));
		// Nation codes count from 1: "01" gives 汉 and "56" gives 基诺.
		map.put("ID_NATION_NAME", name(NATIONS, 1, map.get("ID_NATION_NAME")));
		return map;
	}

	/**
	 * The name of a code counted from first; a code out of the list stays as it is.
	 */
	private static String name(String[] names, int first, String code) {
		// A code that is not all digits, the empty one included, gives -1 and is returned as it
		// is.
		int n = code.matches("\\d+") ? Integer.parseInt(code) - first : -1;
		return n >= 0 && n < names.length ? names[n] : code;
	}
}
