/*
 * Static helpers for a framed BLE byte protocol, with no shared state. Outgoing commands are built
 * by stitchingData: a type byte, a two-byte length and the data, then a CRC from checkCRCData,
 * then escaping by translationData, then 0x7e/0x7f markers from baleCmdData. For incoming bytes,
 * getPackageStatus classifies a fragment and cutValueByte splits a buffer at the markers. The
 * false options of baleCmdData and translationData strip the markers and undo the escaping. The
 * CRC is computed before escaping, so isCRCCheckSucceed and getValueData expect bytes already
 * unframed and unescaped.
 */
package com.belnolix.oneblekit.Common.Tools;

import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBlePackageStatus;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;

import java.util.ArrayList;
import java.util.List;

public class OBKBleTools {

    private static final String TAG = "OBKBleTools";

    /**
     * 通过原始数据返回对应的值数据
     * @param value 原始数据
     * @return 值数据，数据长度不足或类型无效时返回null
     */
    public static OBKAnalyValues getValueData(byte[] value){
        // Five bytes is the minimum because the type byte, the two length bytes and the two Oid
        // bytes at indices 3 and 4 are all read below.
        if (value == null || value.length < 5){
            return null;
        }
        int head0 = value[0] & 0xff;
        int head3 = value[3] & 0xff;
        int head1 = value[4] & 0xff;
        // Bits 6–7 of the first byte are the command type, bits 4–5 the transfer type and bits 0–3
        // the Sid, so 0x95 gives cmd 2, trans 1, Sid 5; the Oid is big-endian from bytes 3 and 4,
        // so 0x01 0x02 gives 258.
        int cmdType = getIntBit(head0, 6,7);
        int TransType = getIntBit(head0, 4, 5);
        int Sid = getIntBit(head0, 0, 3);
        int Oid = head1 + (head3 << 8);

        OBKBleCmdType[] cmdTypes = OBKBleCmdType.values();
        OBKBleTransType[] transTypes = OBKBleTransType.values();
        // Both fields are two bits wide (0–3), so this rejects a value with no enum constant at
        // that ordinal.
        if (cmdType >= cmdTypes.length || TransType >= transTypes.length){
            return null;
        }
        OBKBleCmdType cmdType1 = cmdTypes[cmdType];//命令类型
        OBKBleTransType cmdType2 = transTypes[TransType];//传输类型

        byte[] vByte = new byte[]{};
        // The payload runs from index 5 up to the two trailing CRC bytes, so a 9-byte frame yields
        // the bytes at indices 5 and 6, and frames of 7 bytes or fewer yield an empty payload.
        if (value.length > 7){
            vByte = new byte[value.length - 7];
            for (int i = 5; i < value.length - 2; i++) {
                vByte[i - 5] = value[i];
            }
        }

        OBKAnalyValues analyBleData = new OBKAnalyValues();
        analyBleData.setOidNumber(Oid);
        analyBleData.setSidNumber(Sid);
        analyBleData.setCmdType(cmdType1);
        analyBleData.setTransType(cmdType2);
        analyBleData.setValueData(vByte);

        return analyBleData;
    }

    /**
     * 校验CRC校验接口 根据CRC验证
     * @param value 原始数据
     * @return 判断结果
     */
    public static boolean isCRCCheckSucceed(byte[] value){
        // Recomputes the CRC over all but the last two bytes and compares the whole rebuilt array,
        // so it passes only when those two bytes equal the CRC high byte then low byte; arrays of
        // two bytes or fewer always fail.
        if (value.length > 2){
            byte[] nvalue = new byte[value.length - 2];
            for (int i = 0; i < value.length - 2; i++) {
                nvalue[i] = value[i];
            }
            byte[] data = checkCRCData(nvalue);

            if (compareByte(value, data)){
                return true;
            }
        }
        return false;
    }

    /**
     * 组装CMD数据
     * @param cmd 命令类型
     * @param trans 事务类型
     * @param sId connection ID；
     * @param data 数据
     * @return 拼接好的数据
     */
    public static byte[] stitchingData(OBKBleCmdType cmd, OBKBleTransType trans, int sId, byte[] data){
        // Three bytes of room for the type byte and the length, so the first two data bytes land
        // at indices 3 and 4, where getValueData reads the Oid. The steps below must run in order:
        // CRC over header and data, then escaping of every byte including the CRC, then the
        // markers, which are added last so they stay unescaped.
        byte[] dv = new byte[data.length + 3];

        int cmdValue = cmd.ordinal();
        int transTypeValue = trans.ordinal();

        // sId is added without masking, so it must be 0–15 or it spills into the transfer and
        // command bits; cmd ordinal 2, trans ordinal 1 and sId 5 give 128 + 16 + 5 = 0x95.
        int value0 = cmdValue * 64 + transTypeValue * 16 + sId;
        dv[0] = (byte) value0;
        int len = data.length + 5;// length表示该命令的总长度，由本条命令参数数据总长度以及命令头长度 5 组成，byte[1]为高8bit，byte[2]为低8bit。
        // Big-endian split with the casts keeping the low 8 bits: 2 data bytes give len 7, stored
        // as 0x00 0x07, and a len of 300 is stored as 0x01 0x2C.
        int len0 = len/256;
        dv[1] = (byte)(len0>256?256:len0);
        dv[2] = (byte)(len%256);
        for (int i = 0; i < data.length; i++) {
            dv[i + 3] = data[i];
        }

        // CRC 校验
        byte[] crcResult = checkCRCData(dv);
        // 数据转义编码
        byte[] translation = translationData(crcResult, true);
        // 数据封装
        return baleCmdData(translation, true);
    }

    /**
     * CRC算法
     * @param value value
     * @return rCRC
     */
    public static byte[] checkCRCData(byte[] value){
        // Byte-wise CRC-16 seeded with 0xFFFF; each round first swaps the register's two bytes,
        // and the % (1 << 16) terms keep it to 16 bits. A new array is returned with the CRC
        // appended high byte then low byte, so empty input gives just 0xFF 0xFF.
        int crc16 = 0x0000ffff;// 初始值

        for (byte b : value) {
            crc16 = ((crc16 << 8) | (crc16 >> 8)) % (1 << 16);
            crc16 = crc16 ^ (b & 0xff);
            crc16 = crc16 ^ ((crc16 & 0xff) >> 4);
            crc16 = crc16 ^ ((crc16 << 8 << 4) % (1 << 16));
            crc16 = crc16 ^ (((crc16 & 0xff) << 4 << 1) % (1 << 16));
        }
        byte[] rByte = new byte[value.length + 2];

        for (int i = 0; i < value.length; i++) {
            rByte[i] = value[i];
        }
        rByte[value.length] = (byte) (crc16 >> 8);
        rByte[value.length + 1] = (byte) crc16;

        return rByte;
    }

    /**
     * 数据编码和解码
     * @param data 原始数据
     * @param isEncode true：编码ble数据；false：解码ble数据
     * @return 编码后返回数据
     */
    public static byte[] translationData(byte[] data, boolean isEncode){
        // Each reserved byte becomes 0x7d followed by the value minus 0x7c (0x7d to 7d 01, 0x7e to
        // 7d 02, 0x7f to 7d 03), so the output is at most twice as long and no frame marker can
        // appear inside it.
        if (isEncode){
            byte[] encodeData = new byte[data.length * 2];// 编码时准备编码后最大长度的数据
            int coverSize = 0;

            for (int i = 0; i < data.length; i ++) {
                int value = data[i] & 0xff;
                if (value == 0x7d || value == 0x7e || value == 0x7f){
                    encodeData[coverSize] = 0x7d;//插入分隔符标识
                    coverSize += 1;//分隔符标识已插入 长度+1
                    int encodeValue = value - 0x7c;// 需插入的0x7d后的数据
                    encodeData[coverSize] = (byte) (encodeValue & 0xff);// 数值超过 0xff（255）后舍弃高位
                    coverSize += 1;// 编码数据已插入 长度+1
                }else {
                    encodeData[coverSize] = (byte) (value & 0xff);//编码缓存插入当前数据
                    coverSize += 1;//缓存数据已插入 长度+1
                }
            }
            // Copies out only the coverSize bytes written, dropping the unused tail of the
            // worst-case buffer.
            byte[] rData = new byte[coverSize];
            for (int i = 0; i < coverSize; i++) {
                rData[i] = encodeData[i];
            }
            return rData;

        }else {

            byte[] decodeData = new byte[data.length];// 解码时准备解码后最大长度的数据
            int coverSize = 0;

            // gonext is false only for the byte right after a recognised escape, so that suffix is
            // skipped; 7d 02 decodes to a single 0x7e.
            boolean gonext = true;
            for (int i = 0; i < data.length; i++) {
                if (gonext) {
                    int value = data[i] & 0xff;
                    // A trailing 0x7d fails this test and is kept as is. A 0x7d followed by a byte
                    // outside 0x01–0x03 writes nothing and the next byte is handled normally, so
                    // that 0x7d is dropped.
                    if (value == 0x7d && i != data.length - 1) {//当编码的第一位值为0x7d时，且不是最后一个数时
                        int nextValue = data[i + 1] & 0xff;
                        if (nextValue > 0x00 && nextValue < 0x04){//0x7d后的数据在0x01到0x03时，为编码解码规则数据
                            decodeData[coverSize] = (byte) (value + nextValue - 0x01);// 0x7d加上后缀值后 -1回到原始数据
                            coverSize++;
                            gonext = false;
                        }
                    } else {
                        decodeData[coverSize] = (byte) (value & 0xff);
                        coverSize += 1;
                    }
                } else {
                    gonext = true;// 跳过已解码的后缀字节
                }
            }
            byte[] rData = new byte[coverSize];
            for (int i = 0; i < coverSize; i++) {
                rData[i] = decodeData[i];
            }
            return rData;

        }
    }

    /**
     * ble数据封装 组对应的包格式和去数据头
     * @param data data
     * @param isHead true：添加包头包尾；false：去除包头包尾
     * @return 返回格式
     */
    public static byte[] baleCmdData(byte[] data, boolean isHead){
        // Adding wraps the data in 0x7e … 0x7f. Removing drops the first and last byte without
        // checking that they are markers, and input of two bytes or fewer gives an empty array.
        if (isHead){
            byte[] hvalue = new byte[data.length + 2];
            hvalue[0] = 0x7e;
            for (int i = 0; i < data.length; i++) {
                hvalue[i + 1] = data[i];
            }
            hvalue[hvalue.length - 1] = 0x7f;
            return hvalue;
        }else {
            if (data.length > 2){
                byte[] nval = new byte[data.length - 2];
                for (int i = 1; i < data.length - 1; i++) {
                    nval[i - 1] = data[i];
                }
                return nval;
            }
            return new byte[]{};
        }
    }

    /**
     * 获取当前ble包的身份
     * @param data 数据
     * @return 状态数据
     */
    public static OBKBlePackageStatus getPackageStatus(byte[] data){
        // Judges a fragment by its first and last byte: both markers mean a whole frame, only 0x7e
        // a start, only 0x7f an end, neither a middle piece. A single byte is judged alone, and an
        // empty array gives BlePackageNil.
        OBKBlePackageStatus packageStatus = OBKBlePackageStatus.BlePackageEnd;

        if (data.length > 1) {
            int start = data[0] & 0xff;
            int end = data[data.length - 1] & 0xff;
            if (start == 0x7e && end == 0x7f) {
                packageStatus = OBKBlePackageStatus.BlePackageOK;//0x7e start , 0x7f end 为完整包
            } else if (start == 0x7e && end != 0x7f) {
                packageStatus = OBKBlePackageStatus.BlePackageStart;//0x7e start 为起始包
            } else if (start != 0x7e && end == 0x7f) {
                packageStatus = OBKBlePackageStatus.BlePackageEnd;//0x7f end 为结束包
            } else {
                packageStatus = OBKBlePackageStatus.BlePackageCenter;//中间包，没有特征
            }
        } else if (data.length == 1){
            int end = data[0] & 0xff;
            if (end == 0x7e){
                packageStatus = OBKBlePackageStatus.BlePackageStart;
            }else if (end == 0x7f){
                packageStatus = OBKBlePackageStatus.BlePackageEnd;
            }else {
                packageStatus = OBKBlePackageStatus.BlePackageCenter;
            }
        } else{
            packageStatus = OBKBlePackageStatus.BlePackageNil;
        }

        return packageStatus;
    }

    /**
     * 切割0x7e和0x7f之间中间包的有效数据
     * @param value 数据
     * @return 包数据
     */
    public static List<byte[]> cutValueByte(byte[] value){
        List<byte[]> pByte = new ArrayList<>();
        List<Integer> nList = new ArrayList<>();

        for (int i = 0; i < value.length; i++) {
            int end = value[i] & 0xff;
            // A 0x7e drops any indices gathered since the last 0x7f and starts a new fragment, and
            // a 0x7f closes and emits it. The pending fragment is also emitted at the last index,
            // so 7e a b 7f 7e c gives [7e a b 7f] and [7e c]. Input ending in 0x7f adds a trailing
            // empty array, and empty input gives an empty list.
            if (end == 0x7e){
                nList.clear();
                nList.add(i);
            }else if (end == 0x7f){
                nList.add(i);
                pByte.add(listToByte(nList, value));
                nList.clear();
            }else {
                nList.add(i);
            }
            if (i == value.length-1){
                pByte.add(listToByte(nList, value));
            }
        }

        return pByte;
    }

    /**
     * 通过index截取对应的byte数据
     * @param indexs 索引
     * @param value 数据源
     * @return byte数据
     */
    public static byte[] listToByte(List<Integer> indexs, byte[] value){
        // Copies the byte at each listed index in list order; an index outside value throws
        // ArrayIndexOutOfBoundsException.
        byte[] data = new byte[indexs.size()];
        for (int i = 0; i < indexs.size(); i++) {
            data[i] = value[indexs.get(i)];
        }
        return data;
    }

    /**
     * byte数据转String
     *
     * @param src byte数据
     * @return String
     */
    public static String bytesToHexString(byte[] src) {
        // Two uppercase hex digits per byte with no separator, so {0x0A, 0xFF} gives "0AFF".
        if (src == null)
            return "";

        StringBuffer stringBuilder = new StringBuffer(src.length);
        String hv;
        for (int i = 0; i < src.length; i++) {
            // 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式，并转换为大写
            hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
            if (hv.length() < 2)
                stringBuilder.append(0);
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制String转byte[]
     *
     * @param hexString 需要转换的String
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }
        // Reads two characters per byte, so an odd trailing character is ignored and a non-hex
        // pair throws NumberFormatException; "0AFF" gives {0x0A, 0xFF}.
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) Integer.parseInt(hexString.substring(pos, pos + 2), 16);
        }
        return d;
    }

    /**
     * 字符串转byte数组
     * @param str s
     * @return byte
     */
    public static byte[] stringToAscii(String str) {
        byte[] bytearr = str.getBytes();//使用平台默认编码
        return bytearr;
    }

    /**
     * utf-8 unicode
     * @param data 数据
     * @return uincode
     */
    public static byte[] utf8ToUnicode(String data) {
        // Each UTF-16 char becomes four hex digits and so two big-endian bytes: "A" gives "0041",
        // then {0x00, 0x41}. A character outside the BMP is two surrogate chars and so four bytes.
        char[] utfBytes = data.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            String hexB = Integer.toHexString(utfBytes[i]);
            // 每个字符补齐为4位十六进制（2字节）
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeBytes = unicodeBytes + hexB;
        }
        return hexStringToBytes(unicodeBytes);
    }

    /**
     * byte数组比较
     * @param s1 s1
     * @param s2 s2
     * @return 比较结果
     */
    public static boolean compareByte(byte[] s1, byte[] s2) {
        // True only when the lengths match and every byte at the same index is equal.
        boolean equals = (s1.length == s2.length);
        if (!equals) {
            return false;
        }
        for (int i = 0; i < s1.length; i++) {
            if (s1[i] != s2[i]) {
                equals =  false;
                break;
            }
        }
        return equals;
    }

    /**
     * 从整数中获取指定范围的位
     *
     * @param z 整数
     * @param index 起始位
     * @param cursor 结束位
     * @return 位的值
     */
    public static int getIntBit(int z, int index, int cursor) {
        int result = 0;

        // Both bounds must be 0–15 with index no greater than cursor, otherwise 0 is returned.
        if ((index < 0) || (index > 15))
            return result;

        if ((cursor < 0) || (cursor > 15))
            return result;

        if (index > cursor)
            return result;

        z = 65535 & z;
        // '\017' is octal 15, so the mask keeps bits 0 to cursor before the shift drops those
        // below index; for 0x95 with index 4 and cursor 5, the mask is 0x3F, 0x95 & 0x3F = 0x15,
        // and shifting right 4 gives 1.
        result = z & (65535 >> ('\017' - cursor));
        result >>= index;

        return result;
    }
}
