/*
 * Static helpers for byte-order conversion, TLV packing and parsing, amount and string cleanup,
 * and system properties. beginTransaction and endTransaction share AppContext's transDepth
 * counter, which makes them switch a system property and the security manager's app-service state
 * on and off once per transaction.
 */
package com.renletro.util;

import com.pos.sdk.security.PosSecurityManager;
import com.renletro.log.Logger;

import java.lang.reflect.Method;

public class Utils {

    public static String defaultValue = "";

    /**
     * Writes the low len bytes of in, starting at pos: least significant first when lsb is true,
     * otherwise most significant first, so 0x1234 with len 2 and lsb false gives 12 34. Returns
     * pos, or -1 for a null array, a negative pos, a len below 1 or an array that is too short.
     */
    public static int longToBytes(long in, byte[] out, int pos, int len, boolean lsb) {
        if (out == null || pos < 0 || len < 1 || out.length < pos + len) {
            return -1;
        }

        if (lsb) {
            for (int i = pos; i < pos + len; i++) {
                out[i] = (byte) (in & 0xFF);
                in >>= 8;
            }
        } else {
            for (int i = pos + len - 1; i >= pos; i--) {
                out[i] = (byte) (in & 0xFF);
                in >>= 8;
            }
        }

        return pos;
    }

    /**
     * Returns the index just past the value. dst must have room for tag, length and value, because
     * no bounds are checked.
     */
    public static int packTlv(short tag, byte[] src, int src_pos,
        byte[] dst, int dst_pos, int len) {
        byte[] tag_bytes = shortToBytes(tag);

        // A tag whose high byte ends in nibble F takes two bytes (0x9F02 gives 9F 02); any other
        // tag takes only its low byte (0x005A gives 5A).
        if ((tag_bytes[0] & 0x0F) == 0x0F) {
            System.arraycopy(tag_bytes, 0, dst, dst_pos, 2);
            dst_pos++;
        } else {
            dst[dst_pos] = tag_bytes[1];
        }
        dst_pos++;


        // A length up to 127 takes one byte, up to 255 takes 81 plus one byte (200 gives 81 C8),
        // and anything larger takes 82 plus two big-endian bytes.
        if (len <= 0x7F) {
            dst[dst_pos] = (byte) (len & 0xFF);
        } else if (len <= 0xFF) {
            dst[dst_pos] = (byte) 0x81;
            dst_pos++;
            dst[dst_pos] = (byte) (len & 0xFF);
        } else {
            dst[dst_pos] = (byte) 0x82;
            dst_pos++;
            dst[dst_pos] = (byte) (len / 0x100);
            dst_pos++;
            dst[dst_pos] = (byte) (len % 0x100);
        }
        dst_pos++;

        System.arraycopy(src, src_pos, dst, dst_pos, len);
        dst_pos += len;

        return dst_pos;
    }

    public static long bytesToLong(byte[] in, int pos, int len, boolean msb) {
        if (in == null || pos < 0 || len < 1) {
            throw new NullPointerException("invalid byte array ");
        } else if (in.length < pos + len) {
            throw new IndexOutOfBoundsException("invalid len: " + in.length);
        }

        long res = 0L;

        // With msb true the last byte is the most significant: bytes 12 34 give 0x3412, while msb
        // false gives 0x1234.
        if (msb) {
            res = in[pos + len - 1] & 0xFF;
            for (int i = pos + len - 2; i >= pos; i--) {
                res = res << 8 | in[i] & 0xFF;
            }
        } else {
            res = in[pos] & 0xFF;
            for (int i = pos + 1; i < pos + len; i++) {
                res = res << 8 | in[i] & 0xFF;
            }
        }

        return res;
    }

    public static byte[] shortToBytes(short in) {
        byte[] out = new byte[2];
        longToBytes(in, out, 0, out.length, false);
        return out;
    }

    /**
     * Returns {tag, value offset, length} as shorts, or null unless the array holds at least three
     * bytes from pos; a read past the end throws instead. A two-byte tag above 0x7FFF, such as
     * 0x9F02, comes back negative.
     */
    public static short[] parseTlv(byte[] in, int pos) {
        if (in == null || pos < 0 || in.length <= pos + 2) {
            return null;
        }

        short tag;
        int off = pos;
        if ((in[off] & 0x1F) == 0x1F) {
            tag = bytesToShort(in, off);
            off++;
        } else {
            tag = (short) (in[off] & 0xFF);
        }
        off++;

        int bytes;
        // When the high bit is set, the low seven bits count the length bytes, and only a count of
        // 2 reads two bytes. So 9F 02 06 gives length 6, and 5A 81 C8 gives length 200, both with
        // the value at pos+3.
        if ((in[off] & 0x80) == 0x80) {
            bytes = in[off] & 0x7F;
            off++;
        } else {
            bytes = 1;
        }

        short length;
        if (bytes == 2) {
            length = Utils.bytesToShort(in, off);
            off++;
        } else {
            length = (short) (in[off] & 0xFF);
        }
        off++;

        short value = (short) off;

        return new short[]{tag, value, length};
    }

    public static void beginTransaction() {
        Logger.debug(Utils.class, "TransStart");
        // Acts only at depth 0 and raises it to 1, so nested calls do nothing and transDepth stays
        // at 0 or 1.
        if (AppContext.getInstance().transDepth == 0) {
            setSystemProperty("cuppos.isworking", "true");
            PosSecurityManager.getDefault().SysSetAppServiceState(true);
            ++AppContext.getInstance().transDepth;
            Logger.debug(Utils.class, "power键标志:" + getSystemProperty("persist.sys.pos_service_state", null));
        }
    }

    public static void endTransaction() {
        Logger.debug(Utils.class, "TransEnd");
        // Acts only at depth 1, so a call at depth 0 changes nothing.
        if (AppContext.getInstance().transDepth == 1) {
            setSystemProperty("cuppos.isworking", "false");
            PosSecurityManager.getDefault().SysSetAppServiceState(false);
            --AppContext.getInstance().transDepth;
            Logger.debug(Utils.class, "power键标志:" + getSystemProperty("persist.sys.pos_service_state", null));
        }
    }

    public static String getSystemProperty(String key, String def) {
        String value = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // def is returned only when the reflective call throws; otherwise get's result is
            // returned, using "unknown" as its default.
            value = (String) (get.invoke(c, key, "unknown"));
        } catch (Exception e) {
            value = def;
        }

        return value;
    }

    public static short bytesToShort(byte[] in, int pos) {
        return (short) bytesToLong(in, pos, 2, false);
    }

    public static String trimTrailingF(String src) {
        if (src == null || src.length() < 0) {
            src = "";
            return src;
        }

        int end = src.length();
        // Strips only uppercase 'F' characters from the end: "1234FF" gives "1234", and "FFF"
        // gives an empty string.
        while (end > 0 && src.charAt(end - 1) == 0x46) {
            end--;
        }
        if (end != src.length()) {
            src = src.substring(0, end);
        }

        return src;
    }

    public static void setSystemProperty(String key, String value) {
        String cmd = "setprop " + key + " " + value;

        try {
            Class<?> c = Class.forName("android.os.Tools");
            Method system = c.getMethod("system", String.class);
            system.invoke(c, cmd);
        } catch (Exception e) {
        }
    }

    public static String normalizeAmount(String src) {
        String dst = "";

        if (src == null || src.length() == 0) {
            dst = "0";
            return dst;
        }

        // Only a '.' after the first character is removed, and leading zeros are stripped only
        // when at least four characters remain: "0012.50" gives "1250", "05.0" gives "050", and
        // "0000" becomes empty.
        int point = src.indexOf(".");
        if (point > 0) {
            src = src.substring(0, point) + src.substring(point + 1);
        }
        dst = src;

        if (dst.length() >= 4) {
            int index = 0;
            while (index < dst.length() && dst.charAt(index) == '0') {
                index++;
            }
            dst = dst.substring(index);
        }

        return dst;
    }
}
