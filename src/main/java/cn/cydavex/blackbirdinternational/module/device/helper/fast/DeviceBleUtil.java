/*
 * Derives 16-bit and 8-bit keys from a device's MAC address and uses them to XOR raw speed,
 * cadence and heart-rate values back into plain numbers. decodeCSData reads a flag byte and the
 * counters from a GATT characteristic into a BLKBlueToothCadenceData, applying the key only when
 * isCode is true. isNeedDecode reports by device name whether a sensor needs that step. Keys
 * depend only on the address, so one computation per device can be reused.
 */
package cn.cydavex.blackbirdinternational.module.device.helper.fast;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.cydavex.blackbirdinternational.module.device.helper.BLKBlueToothCadenceData;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

public class DeviceBleUtil {
    private final static String TAG="DeviceBleUtil";

    /**
     * 初始化baseCode
     * @param macAddress
     * @return
     */

    public static long getCSBaseCode(String macAddress) {
        // Expects the colon-separated form "XX:XX:XX:XX:XX:XX" with hex pairs at fixed offsets;
        // the six bytes form three 16-bit words A, B and C, and the key is ((A - B + C) & 0xFFFF)
        // + 0xBABD, kept to 16 bits, with its two bytes then swapped.
        String A1 = macAddress.substring(0, 2);
        String A2 = macAddress.substring(3, 5);
        String B1 = macAddress.substring(6, 8);
        String B2 = macAddress.substring(9, 11);
        String C1 = macAddress.substring(12, 14);
        String C2 = macAddress.substring(15);
        int intA = Integer.parseInt(A1 + A2, 16);
        int intB = Integer.parseInt(B1 + B2, 16);
        int intC = Integer.parseInt(C1 + C2, 16);

        int A1_2 = intA - intB;
        LogUtil.e(TAG,"A1_2:"+Integer.toHexString(A1_2));
        // Example for 12:34:56:78:9A:BC: 0x1234 - 0x5678 + 0x9ABC = 0x5678, adding 0xBABD gives
        // 0x11135 which masks to 0x1135, and the swap yields key 0x3511 (13585). A negative
        // intermediate is harmless because only the low 16 bits are kept.
        int A1_23 = A1_2 + intC;
        A1_23 = A1_23 & 0xFFFF;
        LogUtil.e(TAG,"A1_23:"+Integer.toHexString(A1_23));
        int A1_23_B = A1_23 + Integer.parseInt("BABD", 16);
        A1_23_B = A1_23_B & 0xFFFF;
        LogUtil.e(TAG,"A1_23B:"+Integer.toHexString(A1_23_B));
        int ab = A1_23_B & 0xFFFF;
        LogUtil.e(TAG,"AB:"+Integer.toHexString(ab));
        // A sum of 0x00A5 becomes "00a5" and swaps to "a500"; without padding the swap would land
        // on the wrong boundary.
        String abCode = String.format("%04x", ab);
        String baseCode = changeLocation(abCode);
        return Integer.parseInt(baseCode, 16);
    }

    /**
     * 高、低字节位置调换
     * @param abCode
     * @return
     */
    private static String changeLocation(String abCode) {
        // Assumes exactly four hex digits; the caller zero-pads the sum to four.
        String a = abCode.substring(2);
        String b = abCode.substring(0, 2);
        abCode = a + b;
        return abCode;
    }

    /**
     * 解析踏频数据
     */
    public static BLKBlueToothCadenceData decodeCSData(boolean isCode, BluetoothGattCharacteristic characteristic, long baseCode) {
        BLKBlueToothCadenceData blkBlueToothCadenceData=null;
        //轮转特征
        long aWheelNum=0;
        long awheelTime=0;

        //踏频
        long aCccleNum=0;
        long acccleTime=0;
        // Flag byte at offset 0: values 1 or 5 carry wheel data only, 2 or 6 crank data only, 3 or
        // 7 both; any other value returns an object with all four fields zero.
        int i = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        if (i == 1 || i == 5) {
            aWheelNum= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            awheelTime= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
            LogUtil.e(TAG,"original aWheelNum:" + Long.toHexString(aWheelNum) + " original awheelTime:" + Long.toHexString(awheelTime));
            String data1Str = Long.toHexString(aWheelNum);
            // Padding the 32-bit count to eight hex digits makes substring(0, 4) always the high
            // 16 bits and substring(4) the low 16 bits, so each half can be XORed separately with
            // the 16-bit key.
            if (data1Str.length() < 8) {
                LogUtil.e(TAG,"data1Str=" + data1Str);
                StringBuffer stringBuffer = new StringBuffer();
                for (int j = 0; j < 8 - data1Str.length(); j++) {
                    stringBuffer.append("0");
                }
                data1Str = stringBuffer.toString() + data1Str;
            }
            long first = Long.parseLong(data1Str.substring(0, 4), 16);
            long second = Long.parseLong(data1Str.substring(4), 16);
            if (isCode) {
                // Example with key 0x3511: a count of 0x00012345 splits into 0x0001 and 0x2345,
                // which XOR to 0x3510 and 0x1654 and recombine to 0x35101654.
                first = first ^ baseCode;
                second = second ^ baseCode;
                awheelTime=awheelTime^ baseCode;
            }
            // Recombines the two 16-bit halves.
            aWheelNum = (first * 65536) + second;
        }
        if (i == 2 || i == 6) {
            // In crank-only packets the crank count and time sit at offsets 1 and 3, directly
            // after the flag byte.
            aCccleNum= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
            acccleTime= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
            if (isCode) {
                aCccleNum = aCccleNum ^ baseCode;
                acccleTime = acccleTime ^ baseCode;
            }
        }
        if (i==3||i==7)
        {
            aWheelNum= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            awheelTime= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
            // When both are present the crank fields follow the six wheel bytes, at offsets 7 and
            // 9.
            aCccleNum= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);
            acccleTime= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 9);
            String data1Str = Long.toHexString(aWheelNum);
            if (data1Str.length() < 8) {
                LogUtil.e(TAG,"data1Str=" + data1Str);
                StringBuffer stringBuffer = new StringBuffer();
                for (int j = 0; j < 8 - data1Str.length(); j++) {
                    stringBuffer.append("0");
                }
                data1Str = stringBuffer.toString() + data1Str;
            }
            long first = Long.parseLong(data1Str.substring(0, 4), 16);
            long second = Long.parseLong(data1Str.substring(4), 16);
            if (isCode) {
                first = first ^ baseCode;
                second = second ^ baseCode;
                awheelTime=awheelTime^ baseCode;
            }
            aWheelNum = (first * 65536) + second;
            if (isCode) {
                aCccleNum = aCccleNum ^ baseCode;
                acccleTime = acccleTime ^ baseCode;
            }
        }
        blkBlueToothCadenceData =new BLKBlueToothCadenceData(aWheelNum,awheelTime,aCccleNum,acccleTime);
        LogUtil.e(TAG,blkBlueToothCadenceData.toString());
        return blkBlueToothCadenceData;
    }

    /**
     * 是否需要解密
     * @param deviceName
     * @return
     */
    public static boolean isNeedDecode(String deviceName){
        // Only these two exact, case-sensitive names return true; names StringUtil treats as empty
        // return false.
        if (StringUtil.isEmpty(deviceName))
        {
            return false;
        }
        if (deviceName.equals("Blackbird HR Sensor")||deviceName.equals("Blackbird C1 Sensor"))
        {
            return true;
        }
        return false;
    }

    /**
     * 解析HR数据
     * @param hr
     * @param macAddress
     * @return
     */
    public static int decodeHRData(int hr,String macAddress)
    {
        // XOR with the same key is its own inverse; with key 0xE7 a received 0xB3 becomes 0x54
        // (84).
        int baseCode=getHRBasedCode(macAddress);
        return hr^baseCode;
    }

    /**
     * For 12:34:56:78:9A:BC the groups are 18, 52, 86, 120, 154, 188, and 18 + 52 - 86 + 120 + 154
     * - 188 + 161 = 231, so the key is 0xE7; the 0xFF mask keeps the key in 0..255 even when the
     * sum is negative, and an address with fewer than six groups leaves the missing terms at zero.
     */
    private static int getHRBasedCode(String macAddress)
    {
        int M[]=new int[6];
        String[] macs=macAddress.split(":");
        int index=0;
        for (String mac:macs)
        {
            M[index++]=Integer.parseInt(mac,16);
        }
        return (M[0] + M[1] - M[2] + M[3] + M[4] - M[5] + 161) & 0xFF;
    }
}
