/*
 * String checks and conversions: emptiness and digit tests, Chinese-to-pinyin, and an MD5 hex
 * digest. isNumber builds on isEmpty.
 */
package cn.cydavex.blackbirdinternational.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 或长度为 0 时为空；只含空格的串不算空，调用方需要时先 trim。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 只由数字 0-9 组成的非空串（不含符号和小数点），如 "42"。
     */
    public static boolean isNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        // Only ASCII '0' to '9' pass, so "-1", "1.5" and " 42" are all false; the length is not
        // limited.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 汉字转成小写无声调拼音（多音字取第一个读音），其他字符原样保留，如 "北京a1" 得到 "beijinga1"。
     */
    public static String getPinYin(String str) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // A null str throws NullPointerException here.
        for (char c : str.toCharArray()) {
            String[] pinyins = null;
            try {
                // Characters with no pinyin, such as letters and digits, give null and go to the
                // else branch unchanged.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制。
     */
    public static String encryptMD5(String str) throws NoSuchAlgorithmException {
        // Every Java platform is required to provide MD5, so the declared exception does not occur
        // in practice.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns a signed byte into 0 to 255, and %02x pads it to two digits: -1 gives
            // "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
