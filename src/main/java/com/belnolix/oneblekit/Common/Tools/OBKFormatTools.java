/*
 * Converts between BLE payload bytes and app values: a map goes to and from fastjson JSON text,
 * and a MAC address goes between colon-separated hex text and raw bytes.
 */
package com.belnolix.oneblekit.Common.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class OBKFormatTools {

    private static final String TAG = "OBKFormatTools";

    /**
     * map转字节数组
     * @param map map
     * @return 字节
     */
    public static byte[] mapToByte(Map<String, Object> map){
        // Both this and byteToMap turn the JSON text into bytes and back with the platform default
        // charset.
        return JSON.toJSONString(map).getBytes();
    }

    /**
     * 字节数组转map
     * @param data 数据
     * @return map
     */
    public static Map<String, Object> byteToMap(byte[] data){
        JSONObject jsonObject = JSONObject.parseObject(new String(data));
        return JSONObject.toJavaObject(jsonObject, Map.class);
    }

    /**
     * mac字符转字节数组
     * @param mac mac地址
     * @return 返回数据
     */
    public static byte[] macStringToByte(String mac){
        if (mac == null)
            return new byte[0];

        // Colons are removed and each pair of hex digits becomes one byte, so "AA:BB:CC:DD:EE:FF"
        // gives six bytes; an odd trailing digit is ignored.
        String sbmac = mac.replace(":", "");
        int length = sbmac.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (Integer.parseInt(sbmac.substring(pos, pos + 2), 16) & 0xFF);
        }
        return d;
    }

    /**
     * mac 字节转string
     * @param mac mac地址
     * @return string
     */
    public static String macDataToString(byte[] mac){
        String tmac = "";

        if (mac == null)
            return "";
        // Only six-byte input is formatted, as lowercase two-digit hex joined by colons, so a
        // first byte 0x0A gives "0a:…".
        if (mac.length != 6)
            return "";

        for (int i = 0; i < mac.length; i++) {
            String str = Integer.toHexString(mac[i] & 0XFF & 0XFF);
            if (str.length() == 1){
                str = "0" + str;
            }
            tmac += str;
            if (i != mac.length - 1){
                tmac += ":";
            }
        }

        return tmac;
    }
}
