// Stand-in for FastBle com.clj.fastble.utils.HexUtil (not served by Maven Central): bytes as lowercase
// hex text, two digits a byte, e.g. {0x01, 0x2c} -> "012c".
package com.clj.fastble.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /** "" for null. */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Gives "" for null or empty input here; FastBle's formatHexString returns null.
     */
    public static String formatHexString(byte[] data) {
        return encodeHexStr(data);
    }
}
