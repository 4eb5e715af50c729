/*
 * Static helpers for two jobs: preparing record folders under the app's external files directory,
 * and converting between bytes, hex strings and bit strings for device packets. Folder paths are
 * fixed when the class loads, and each path getter or ensure method tries to create its folders
 * before returning. parseFactoryInfo combines the conversions: it reverses little-endian byte
 * groups from a factory-info packet, renders them with bytesToHex and parses the hex into numeric
 * fields.
 */
package cn.cydavex.blackbirdinternational.module.device.helper;

import android.os.Environment;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.device.bean.FactoryInfo;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class GibikeUtils {

    /**
     * All five paths are computed once, during class initialisation, from the app instance's
     * external files directory; APP_PATH has no trailing slash while the other four do.
     */
    public static final String APP_PATH = AppApplication.getInstance().getExternalFilesDir(null).getPath() + "/blackbird/records/fit";
    public static final String RECORD_M_PATH = AppApplication.getInstance().getExternalFilesDir(null).getPath() + "/blackbird/records/bb10/";
    public static final String FIND_RECORD_PATH =AppApplication.getInstance().getExternalFilesDir(null).getPath()+"/blackbird/records/find/";
    public static final String FIND_RECORD_PATH_FIT =AppApplication.getInstance().getExternalFilesDir(null).getPath()+"/blackbird/records/find/fit/";
    public static final String FIND_RECORD_PATH_XML=AppApplication.getInstance().getExternalFilesDir(null).getPath()+"/blackbird/records/find/xml/";

    public static String getRecordDevicePathFit(String deviceType){
        // Returns the device folder with a trailing separator, so callers can append a file name
        // directly; creation is attempted first.
        String deviceRecordPathFit = Constants.getBlackBirdDir(Constants.BlackBirdDirType.RECORDS_DEVICE_FIT) + File.separator + deviceType + File.separator ;
        ensureFolder(deviceRecordPathFit);
        return deviceRecordPathFit;
    }

    public static String getRecordDevicePathXml(String deviceType){
        // Same layout as getRecordDevicePathFit, under the XML records root instead.
        String deviceRecordPathXml = Constants.getBlackBirdDir(Constants.BlackBirdDirType.RECORDS_DEVICE_XML) + File.separator + deviceType + File.separator ;
        ensureFolder(deviceRecordPathXml);
        return deviceRecordPathXml;
    }

    /**
     * 确认文件夹，不存在则创建它
     */
    public static void ensureRecordFolder() {
        ensureFolder(APP_PATH);
        ensureFolder(RECORD_M_PATH);
    }
    /**
     * 确认文件夹，不存在则创建它
     */
    public static void ensureFindRecordFolder() {
        ensureFolder(FIND_RECORD_PATH);
        ensureFolder(FIND_RECORD_PATH_FIT);
        ensureFolder(FIND_RECORD_PATH_XML);
    }
    /**
     * 确认文件夹，不存在则创建它
     *
     * @param folder
     */
    public static void ensureFolder(String folder) {
        // Does nothing unless external storage reports mounted; mkdirs also creates missing
        // parents, its boolean result is not kept and an exception just ends the method, so
        // callers get no signal whether the folder exists afterwards.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            File folderFile = new File(folder);
            if (!folderFile.exists() || !folderFile.isDirectory()) {
                try {
                    folderFile.mkdirs();
                }
                catch (Exception ex) {
                    return;
                }
            }
        }
    }
    public static String[] getLocalRecordList() {
        // Creates the folders first so a fresh install can be listed; the result holds bare names
        // inside RECORD_M_PATH, not full paths, and File.list gives null if the path is not a
        // readable directory.
        ensureRecordFolder();
        File folder = new File(RECORD_M_PATH);
        return folder.list();
    }
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255; single digits get a leading
            // zero, so {(byte)0xFF, 0x0A} becomes "ff 0a " including the trailing space.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    public static String bytesToHex(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        List<String> stringList=new ArrayList<>();
        //把字节数组转换为字符串保存在list里面
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hv = "0"+hv;
            }
            stringList.add(hv);
        }
        //去除开始字符为0xff的字符串
        while (stringList.size()!=0&&"ff".equals(stringList.get(0)))
        {
            // For {ff, ff, 01, 02} the result is "0102"; input made only of 0xFF bytes yields an
            // empty string rather than null, which parseFactoryInfo checks for.
            stringList.remove(0);
        }
        //list数据拼接成字符串
        for (int i=0;i<stringList.size();i++)
        {
            stringBuffer.append(stringList.get(i));
        }
        return stringBuffer.toString();
    }
    /**
     * 二进制转为byte字节
     * 二进制转为十进制
     * 十进制转为byte字节
     */
    public static byte binaryString2byte(String binaryString){
        // Adds digit times 2^j starting from the rightmost character; the compound += narrows the
        // sum back to byte at every step, so "1010" gives 10 and "11111111" gives -1 once 255
        // wraps. Each character goes through Byte.parseByte, so a non-digit throws
        // NumberFormatException.
        byte tag = 0;
        int n = binaryString.length() - 1;
        for(int i = n,j = 0;i >= 0;i--,j++) {
            tag+=Byte.parseByte(binaryString.charAt(i) + "") * Math.pow(2, j);
        }
        return tag;
    }

    /**
     * 二进制转16进制
     *
     * @param bString
     * @return
     */
    public static String binaryString2hexString(String bString)
    {
        // Null or empty input returns null; spaces are removed before the length check, so "0001
        // 1111" counts as eight bits and becomes "1f", one lowercase hex digit per four bits, most
        // significant bit first.
        if (bString == null || "".equals(bString) ) {
            return null;
        }
        bString=bString.replace(" ","");
        // A length that is not a multiple of 8 returns null instead of a partial result.
        if (bString.length() % 8 != 0) {
            return null;
        }
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }
    /**
     * byte转为二进制
     */
    public static String byteToBit(byte b) {
        // Emits bits most significant first, so (byte)0x81 gives "10000001"; sign extension from
        // >> on a negative byte has no effect because each term is masked to its lowest bit.
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }

    /**
     * 二进制转byte
     */
    public static byte bitToByte(String byteStr) {

        // Null, or any length other than 4 or 8, returns 0, the same value a real "00000000"
        // produces.
        if (byteStr == null) {
            return 0;
        }
        int re, len;

        len = byteStr.length();
        if (len != 4 && len != 8) {
            return 0;
        }
        if (len == 8) {
            // 8 bit处理
            if (byteStr.charAt(0) == '0') {// 正数 
                re = Integer.parseInt(byteStr, 2);
            } else { // 负数
                // Eight bits with a leading 1 are read as two's complement: "11111111" parses to
                // 255, and 255 - 256 gives -1.
                re = Integer.parseInt(byteStr, 2) - 256;
            }
        } else {//4 bit处理
            // Four bits are read as 0..15 with no sign handling, so "1010" gives 10.
            re = Integer.parseInt(byteStr, 2);
        }
        return (byte) re;
    }

    /**
     * 解析设备工厂信息
     * @param info
     * @return
     */
    public static FactoryInfo parseFactoryInfo(byte[] info){
        // Packets shorter than 20 bytes return null. Multi-byte fields arrive low byte first, so
        // each group is copied in reverse before hex conversion: bytes 3..6 hold the serial, 7..10
        // the product time, 11..18 the sid.
        FactoryInfo factoryInfo=new FactoryInfo();
        if (info.length<20)
        {
            return null;
        }
        //解析序列号
        byte[] serialByte=new byte[4];
        // Example: info[3..6] = 01 02 00 00 becomes 00 00 02 01, rendered "00000201" and parsed as
        // serial 513. Because bytesToHex drops leading 0xFF bytes, an all-0xFF serial gives an
        // empty string and the whole parse returns null.
        serialByte[0]=info[6];serialByte[1]=info[5];serialByte[2]=info[4];serialByte[3]=info[3];
        String serialStr=GibikeUtils.bytesToHex(serialByte);
        if (serialStr==null||serialStr.isEmpty())
        {
            return null;
        }
        factoryInfo.setSerial_number(Long.parseLong(serialStr, 16));
        //解析生产日期
        byte[] productByte=new byte[4];
        productByte[0]=info[10];productByte[1]=info[9];productByte[2]=info[8];productByte[3]=info[7];
        String productStr=GibikeUtils.bytesToHex(productByte);
        // An all-0xFF product time collapses to an empty string and is stored as 0 instead of
        // failing the parse.
        if (productStr==null||productStr.isEmpty())
        {
            factoryInfo.setProduct_time(0L);
        }else
        {
            factoryInfo.setProduct_time(Long.parseLong(productStr, 16));
        }
        //解析sid
        byte[] sidByte=new byte[8];
        // Bytes 11..18 reversed. A full 8-byte value above 0x7FFFFFFFFFFFFFFF is kept as its
        // two's-complement long.
        sidByte[0]=info[18];sidByte[1]=info[17];sidByte[2]=info[16];sidByte[3]=info[15];
        sidByte[4]=info[14];sidByte[5]=info[13];sidByte[6]=info[12];sidByte[7]=info[11];
        String sidStr=GibikeUtils.bytesToHex(sidByte);
        if (sidStr==null||sidStr.isEmpty())
        {
            // An all-0xFF sid is likewise stored as 0.
            factoryInfo.setSid(0L);
        }else
        {
            factoryInfo.setSid(new BigInteger(sidStr, 16).longValue());
        }
        LogUtil.e("TAG",factoryInfo.toString());
        return factoryInfo;
    }

    /**
     * 16进制的字符串表示转成字节数组
     *
     * @param hexString
     *            16进制格式的字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexStringToByte(String hexString) {
        // Reads character pairs, high nibble first, so "1A2B" gives {0x1A, 0x2B}; an odd trailing
        // character is ignored because len rounds down.
        int len = (hexString.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static int toByte(char c) {
        // Looks the character up in an uppercase-only table, giving 0..15 for 0-9 and A-F; indexOf
        // returns -1 for any other character, lowercase letters included.
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }

    /**
     * Same rendering as bytesToHex but keeps leading 0xFF bytes, so {ff, 01} gives "ff01"; null or
     * empty input still returns null.
     */
    public static String bytesToHexWithFF(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        List<String> stringList=new ArrayList<>();
        //把字节数组转换为字符串保存在list里面
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hv = "0"+hv;
            }
            stringList.add(hv);
        }
        //list数据拼接成字符串
        for (int i=0;i<stringList.size();i++)
        {
            stringBuffer.append(stringList.get(i));
        }
        return stringBuffer.toString();
    }
    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public static byte[] intToBytes(int value, int note_num)
    {
        byte[] src = new byte[note_num];
        for (int i = 0; i < note_num; i++) {
            // Byte i takes bits 8i..8i+7 through the narrowing cast, so intToBytes(0x1234, 2)
            // gives {0x34, 0x12}. Java masks int shift counts to five bits, so from the fifth byte
            // on the pattern restarts at the low byte.
            src[i] = (byte) (value >> 8*i);
        }
        return src;
    }

    public static byte[] reverseBytes(byte[] bytes)
    {
        // Builds a new array in reverse order and leaves the input array unchanged.
        byte[] newBytes = new byte[bytes.length];
        for (int i=0; i<bytes.length; i++)
        {
            newBytes[i] = bytes[bytes.length-1-i];
        }
        return newBytes;
    }

    public static byte[] intToBytesReverse(int value, int note_num)
    {
        // Big-endian counterpart of intToBytes: (0x1234, 2) gives {0x12, 0x34}, keeping only the
        // low note_num bytes of the value.
        byte[] bytes = intToBytes(value, note_num);
      return reverseBytes(bytes);
    }

    /**
     * Always four bytes, most significant first, whatever the size of the value.
     */
    public static byte[] intToByteArray1(int i) { return new byte[] { (byte) ((i >> 24) & 0xFF), (byte) ((i >> 16) & 0xFF), (byte) ((i >> 8) & 0xFF), (byte) (i & 0xFF) }; }

}
