/*
 * Builds the outgoing byte frames for commands sent to a bike computer over BLE, each wrapped in
 * an OBKCmdValues ready to be written. Each builder writes its OID as two bytes (high byte, then
 * low byte) and may append the bytes of a FitcareBle request object. It passes that body to
 * OBKBleTools.stitchingData with a command type, a transmission type and the sid, then cuts the
 * frame into bluetoothMTU-sized chunks. postFileData also splits a whole file into numbered,
 * flagged packets of at most maxPacket bytes and returns one OBKCmdValues per packet. maxPacket
 * and bluetoothMTU should be set before building, because every builder reads them when it runs.
 */
package com.belnolix.oneblekit.BikeComputer.Protocol.Command;

import android.util.Log;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceType;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Devices.OBKDeviceUuidType;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdValues;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;

import java.util.ArrayList;
import java.util.List;

public class OBKBikeComputerCmd {
    /**
     * Used only by the error-level log in postSendFileInfo.
     */
    private final static String TAG = "OBKBikeComputerCmd";

    /**
     * The OID constants are public, static and not final, so any assignment elsewhere changes
     * every command built afterwards. Each builder writes the OID as oid/256 followed by oid%256.
     * For example, 1 goes out as 0x00 0x01.
     */
    public static int OidForGetDeviceInfo = 1;

    public static int OidForPostUtcInfo = 2;

    public static int OidForPostReset = 3;
    public static int OidForGetFunction = 4;//设备目前支持的功能
    public static int OidForGetSupport = 5;//设备功能是否打开

    /**
     * These two are the only OIDs here above 255, so only they get a nonzero high byte. 10000
     * encodes as 0x27 0x10 and 10001 as 0x27 0x11.
     */
    public static int OidForRunInfo = 10000;//设备写入跑步信息
    public static int OidForRunStart = 10001;//设备在蓝牙连接情况下，收到手机启动跑步命令

    /**
     * This OID is written in hex, 0x15 being 21 decimal. Like every OID below 256, it goes out
     * with a 0x00 high byte.
     */
    public static int OidForGetHistory = 0x15;

    public static int OidForGetFile = 0x29;
    public static int OidForPostDeleteFile = 0x2a;
    public static int OidForPostFileInfo = 0x2b;
    /**
     * No standalone builder uses this OID. postFileData puts it in front of every file-data packet
     * as 0x00 0x2C.
     */
    public static int OidForReceiveFile = 0x2c;
    public static int OidForPostStopFile = 0x2d;

    public static int OidForGetFileStatus = 0x32;//获取文件传送状态
    public static int OidForGetStorage = 0x33;//获取可用存储空间
    public static int OidForGetCustomer = 0x34;//获取完全定制专有信息

    /**
     * These are decimal values 61 to 65, which go out as low bytes 0x3D to 0x41.
     */
    public static int OidForScanDevice = 61;//扫描设备
    public static int OidForSaveDevice = 62;//保存设备
    public static int OidForOffDevice = 63;//取消保存设备
    public static int OidForCheckPower = 64;//功率计校零，比赛计时
    public static int OidForResultPower = 65;//获取功率计校零，比赛计时结果

    /**
     * 255 is the largest OID that still encodes with a zero high byte, giving 0x00 0xFF.
     */
    public static int OidForTestCmd = 255;

    /**
     * Number of file bytes carried in each postFileData packet, not counting the 2-byte index/flag
     * header. It also sets the step of the progress numbers. A value of 0 makes postFileData
     * divide by zero and throw ArithmeticException.
     */
    private int maxPacket = 128;
    /**
     * Largest chunk size a frame is cut into before sending. The default of 20 matches the payload
     * left in BLE's default 23-byte ATT MTU. A value of 0 makes every builder throw
     * ArithmeticException in the split.
     */
    private int bluetoothMTU = 20;

    public int getMaxPacket() {
        return maxPacket;
    }

    /**
     * There is no validation here. The new size applies from the next postFileData call on.
     */
    public void setMaxPacket(int maxPacket) {
        this.maxPacket = maxPacket;
    }

    public int getBluetoothMTU() {
        return bluetoothMTU;
    }

    /**
     * There is no validation here. The new size applies to every frame built after this call,
     * including the inline split in postFileData.
     */
    public void setBluetoothMTU(int bluetoothMTU) {
        this.bluetoothMTU = bluetoothMTU;
    }

    /**
     * Sequence number written as the first byte of each file packet. postFileData resets it to 0
     * at the start, and addFilePacketIndex advances it. It is instance state, so every call on
     * this object shares it.
     */
    private int m_filePacketIndex = 0;

    public void addFilePacketIndex() {
        // The counter wraps from 255 to 0, so it always fits one byte. A value such as 200 is
        // written as the bit pattern 0xC8, even though Java's signed byte reads that as -56.
        if (m_filePacketIndex == 255) {
            m_filePacketIndex = 0;
        } else {
            m_filePacketIndex++;
        }
    }

    /**
     * Splits a frame into chunks of bluetoothMTU bytes, with the remainder in a final shorter
     * chunk. For example, 45 bytes with an MTU of 20 give 20, 20 and 5. An empty array gives an
     * empty list.
     */
    public List<byte[]> getCmdList(byte[] array) {
        List<byte[]> bytesList = new ArrayList<>();
        // This is the floor of the quotient. The remainder check below turns it into a ceiling, so
        // a partial tail still gets its own chunk.
        int count = array.length / bluetoothMTU;//数组下标递增
        if (array.length % bluetoothMTU != 0) {
            count++;
        }

        for (int index = 0; index < count; index++) {
            int smallLength = bluetoothMTU;
            // Only the last chunk may be shorter. When the length is an exact multiple of the MTU,
            // it keeps the full size.
            if (index == (count - 1)) {
                if (array.length % bluetoothMTU != 0) {
                    smallLength = array.length % bluetoothMTU;
                }
            }
            // Each chunk is a new array, so the input frame is never modified. The chunks keep the
            // input's byte order.
            byte[] bytes = new byte[smallLength];
            for (int i = 0; i < smallLength; i++) {
                bytes[i] = array[index * bluetoothMTU + i];
            }
            bytesList.add(bytes);
        }

        return bytesList;
    }


    /**
     * Builds an acknowledgement with an empty body, so no OID bytes reach the wire. The OID is
     * only recorded in the returned OBKCmdValues. The write UUID is looked up with the caller's
     * command type rather than a fixed one.
     */
    public OBKCmdValues ackCommond(int sidIndex, int oidIndex, OBKBleCmdType bleCmdType)   {
        byte[] cmdArray =new byte[0];


        // The empty body, the Ack transmission type and the caller's sid go to stitchingData. The
        // whole frame it returns is what gets chunked.
        byte[] outputBytes = OBKBleTools.stitchingData(bleCmdType, OBKBleTransType.BleTransTypeAck, sidIndex, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        // The cast assumes the lookup returns a String for the write UUID. Any other type throws
        // ClassCastException here.
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, bleCmdType);

        // The result bundles the OID, the sid, the ordered chunks and the characteristic UUID to
        // write them to.
        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(oidIndex);
        cmdValues.setSidNumber(sidIndex);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * Builds a Get request whose whole body is the test OID, bytes 0x00 0xFF.
     */
    public OBKCmdValues getTestCmd(int sid) {

        byte[] oidArray = new byte[2];
        // The cap applies only when oid/256 exceeds 0x100, which means an OID of 65792 or more.
        // Every constant here is far below that, so only the plain division matters.
        int headOid = OidForTestCmd / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForTestCmd % 256);

        // No payload follows, so the two OID bytes are the entire body passed to stitchingData.
        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForTestCmd);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * 开始跑步
     */
    public OBKCmdValues startRunning(FitcareBle.Running_Control_Info info, int sid) {

        // Builds a Post request whose body is 0x27 0x11 (10001 split into high and low byte),
        // followed by the bytes of the running-control info.
        byte[] oidArray = new byte[2];
        int headOid = OidForRunStart / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForRunStart % 256);

        // Serializing happens before any copying, so a null info throws NullPointerException
        // before a frame exists.
        byte[] infoArray = info.toByteArray();
        // The body has exactly 2 plus the payload length bytes. The first loop fills indexes 0 and
        // 1 with the OID, and the second continues from index 2 with the payload.
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        // This is a Post request. Its body, sid and transmission type are framed together, then
        // cut into MTU chunks on the next lines.
        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForRunStart);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Get request whose entire body is 0x00 0x01, with no payload.
     */
    public OBKCmdValues getDeviceInformation(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForGetDeviceInfo / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForGetDeviceInfo % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForGetDeviceInfo);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * Builds a Post request whose body is 0x00 0x02 followed by the bytes of the UTC info.
     */
    public OBKCmdValues postUtcInfo(FitcareBle.UtcInfo info, int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForPostUtcInfo / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForPostUtcInfo % 256);

        // The payload length comes from whatever UtcInfo.toByteArray returns. The body array is
        // sized from it, so no length is fixed here.
        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForPostUtcInfo);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * Builds a Post request whose entire body is 0x00 0x03, with no payload.
     */
    public OBKCmdValues postResetDevice(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForPostReset / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForPostReset % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForPostReset);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Get request whose entire body is 0x00 0x15.
     */
    public OBKCmdValues getHistory(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForGetHistory / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForGetHistory % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForGetHistory);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Unlike the other Get builders in this class, this one appends a payload: 0x00 0x29 followed
     * by the bytes of the file request.
     */
    public OBKCmdValues getFileIsExist(FitcareBle.FileGetReq info, int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForGetFile / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForGetFile % 256);

        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForGetFile);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Post request whose body is 0x00 0x2A followed by the bytes of the delete request.
     */
    public OBKCmdValues postDeleteFile(FitcareBle.FileDeleteReq info, int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForPostDeleteFile / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForPostDeleteFile % 256);

        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForPostDeleteFile);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Post request whose body is 0x00 0x2B followed by the file-info bytes.
     */
    public OBKCmdValues postSendFileInfo(FitcareBle.FileInfo info, int sid) {

        // The info is logged at error level before encoding. A null info therefore fails here on
        // toString, before any bytes are built.
        Log.e(TAG, "postSendFileInfo --- " + info.toString());

        byte[] oidArray = new byte[2];
        int headOid = OidForPostFileInfo / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForPostFileInfo % 256);

        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForPostFileInfo);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Post request whose entire body is 0x00 0x2D.
     */
    public OBKCmdValues postStopSendFile(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForPostStopFile / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForPostStopFile % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForPostStopFile);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * Builds a Get request whose entire body is 0x00 0x32.
     */
    public OBKCmdValues getSendFileStatus(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForGetFileStatus / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForGetFileStatus % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForGetFileStatus);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Get request whose entire body is 0x00 0x33.
     */
    public OBKCmdValues getAvailableStorage(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForGetStorage / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForGetStorage % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForGetStorage);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * Builds a Get request whose entire body is 0x00 0x04.
     */
    public OBKCmdValues getFunction(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForGetFunction / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForGetFunction % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForGetFunction);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Get request whose entire body is 0x00 0x34.
     */
    public OBKCmdValues getCustomer(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForGetCustomer / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForGetCustomer % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForGetCustomer);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Post request whose body is 0x00 0x3D followed by the sensor-search request bytes.
     */
    public OBKCmdValues postScanSensor(FitcareBle.SensorSearchReq info, int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForScanDevice / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForScanDevice % 256);

        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForScanDevice);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Post request whose body is 0x00 0x3E followed by the sensor-save request bytes.
     */
    public OBKCmdValues postSaveSensor(FitcareBle.SensorSaveReq info, int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForSaveDevice / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForSaveDevice % 256);

        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForSaveDevice);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * This builder encodes OidForOffDevice (63), so the body is 0x00 0x3F followed by the bytes of
     * the SensorUsedReq.
     */
    public OBKCmdValues postManagerDevice(FitcareBle.SensorUsedReq info, int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForOffDevice / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForOffDevice % 256);

        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForOffDevice);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Builds a Post request whose body is 0x00 0x40 followed by the calibration request bytes.
     */
    public OBKCmdValues postCheckPower(FitcareBle.SensorPowerCalibReq info, int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForCheckPower / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForCheckPower % 256);

        byte[] infoArray = info.toByteArray();
        byte[] cmdArray = new byte[oidArray.length + infoArray.length];

        int inputIndex = 0;
        for (int index = 0; index < oidArray.length; index++) {
            cmdArray[inputIndex] = oidArray[index];
            inputIndex++;
        }

        for (int index = 0; index < infoArray.length; index++) {
            cmdArray[inputIndex] = infoArray[index];
            inputIndex++;
        }

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForCheckPower);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }

    /**
     * Builds a Get request whose entire body is 0x00 0x41.
     */
    public OBKCmdValues getPowerResult(int sid) {

        byte[] oidArray = new byte[2];
        int headOid = OidForResultPower / 256;
        if (headOid > 0x100) {
            headOid = 0x100;
        }
        oidArray[0] = (byte) headOid;
        oidArray[1] = (byte) (OidForResultPower % 256);

        byte[] cmdArray = oidArray;

        byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, cmdArray);
        List<byte[]> bytesList = new ArrayList<>();
        bytesList.addAll(getCmdList(outputBytes));
        String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();
        cmdValues.setOidNumber(OidForResultPower);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(bytesList);
        cmdValues.setSendUuid(uuidString); //sendUUID
        return cmdValues;
    }


    /**
     * Turns a whole file into a list of Post commands, one per packet, in the order they must be
     * sent. The first phase cuts the file into packets of at most maxPacket bytes, each with a
     * 2-byte header of sequence index and position flag. The second phase prefixes each packet
     * with OID 0x2C, frames it, and cuts the frame into MTU chunks.
     */
    public List<OBKCmdValues> postFileData(byte[] array, int sid) {

        // The reset makes the first packet of every call carry index 0, whatever earlier calls
        // left behind.
        m_filePacketIndex = 0;

        List<byte[]> packetArray = new ArrayList<>();

        // count is the ceiling of length/maxPacket and cha is the tail size. With 300 bytes and
        // maxPacket 128, count is 3 and cha is 44. An empty array gives count 0, so no packets and
        // an empty list.
        int count = array.length / maxPacket;
        int cha = array.length % maxPacket;
        if (cha != 0) {
            count++;
        }

        //先分包，包按照maxPacket长度分；标记：0x00首包，0x01中间包，0x02末包，0x03单包
        if (count == 1) {
            // This is the single-packet case with flag 0x03. A 50-byte file becomes one 52-byte
            // packet {0, 0x03, data}. A file of exactly maxPacket bytes has cha 0 and keeps the
            // full length.
            int smallLength = maxPacket;
            if (cha != 0) {
                smallLength = cha;
            }
            byte[] inputArray = new byte[smallLength + 2];

            inputArray[0] = (byte) m_filePacketIndex;
            inputArray[1] = 0x03;

            for (int indexJ = 0; indexJ < smallLength; indexJ++) {
                inputArray[indexJ + 2] = array[indexJ];
            }

            // The counter advances after every packet, so the next packet, including one in a
            // later call before the reset, gets the next index.
            addFilePacketIndex();
            packetArray.add(inputArray);
        } else {
            for (int indexI = 0; indexI < count; indexI++) {
                if (indexI == 0) {
                    // The first packet is always full. With count of at least 2, the file is
                    // longer than maxPacket.
                    byte[] inputArray = new byte[maxPacket + 2];
                    inputArray[0] = (byte) m_filePacketIndex;
                    inputArray[1] = 0x00;
                    for (int indexJ = indexI * maxPacket; indexJ < (indexI + 1) * maxPacket; indexJ++) {
                        // indexJ walks the file offsets of this packet. Subtracting
                        // maxPacket*indexI maps them back to 0, and the +2 skips the header.
                        inputArray[indexJ + 2 - maxPacket * indexI] = array[indexJ];
                    }

                    addFilePacketIndex();
                    packetArray.add(inputArray);
                } else if (indexI == (count - 1)) {
                    // The last packet carries flag 0x02 and holds the tail, or a full maxPacket
                    // bytes when the length divides evenly. In the 300-byte example it is 46
                    // bytes: 2 header plus 44 data.
                    int smallLength = maxPacket;
                    if (cha != 0) {
                        smallLength = cha;
                    }
                    byte[] inputArray = new byte[smallLength + 2];
                    inputArray[0] = (byte) m_filePacketIndex;
                    inputArray[1] = 0x02;
                    for (int indexJ = indexI * maxPacket; indexJ < indexI * maxPacket + smallLength; indexJ++) {
                        inputArray[indexJ + 2 - maxPacket * indexI] = array[indexJ];
                    }
                    addFilePacketIndex();
                    packetArray.add(inputArray);
                } else {
                    // A middle packet is always full and carries flag 0x01.
                    byte[] inputArray = new byte[maxPacket + 2];
                    inputArray[0] = (byte) m_filePacketIndex;
                    inputArray[1] = 0x01;
                    for (int indexJ = indexI * maxPacket; indexJ < (indexI + 1) * maxPacket; indexJ++) {
                        inputArray[indexJ + 2 - maxPacket * indexI] = array[indexJ];
                    }

                    addFilePacketIndex();
                    packetArray.add(inputArray);
                }
            }
        }

        // Second phase: each packet becomes its own OBKCmdValues, in packet order.
        List<OBKCmdValues> cmdValuesList = new ArrayList<>();

        for (int indexI = 0; indexI < packetArray.size(); indexI++) {

            byte[] needArray = packetArray.get(indexI);
            byte[] outputArray = new byte[2];

            // 0x2C is below 256, so this always produces 0x00 0x2C.
            int oidIndex = OidForReceiveFile / 256;
            if (oidIndex > 0x100) {
                oidIndex = 0x100;
            }
            outputArray[0] = (byte) oidIndex;
            outputArray[1] = (byte) (OidForReceiveFile % 256);

            // The body is the 2 OID bytes plus the packet. A 130-byte packet gives a 132-byte
            // body.
            byte[] inputBuf2 = new byte[needArray.length + 2];
            int inputIndex = 0;
            for (int index = 0; index < 2; index++) {
                inputBuf2[inputIndex] = outputArray[index];
                inputIndex++;
            }

            for (int index = 0; index < needArray.length; index++) {
                inputBuf2[inputIndex] = needArray[index];
                inputIndex++;
            }

            // Each packet is framed with the sid current for this iteration, which changes per
            // packet further down.
            byte[] outputBytes = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, OBKBleTransType.BleTransTypeRequest, sid, inputBuf2);
            List<byte[]> bytesList = new ArrayList<>();
            // This repeats getCmdList's ceiling split inline. Chunks are bluetoothMTU bytes, with
            // a shorter final chunk when there is a remainder.
            int count2 = outputBytes.length / bluetoothMTU;
            int cha2 = outputBytes.length % bluetoothMTU;

            if (cha2 != 0) {
                count2++;

            }

            for (int indexJ = 0; indexJ < count2; indexJ++) {
                if (indexJ == (count2 - 1)) {
                    int smallLength = bluetoothMTU;
                    if (cha2 != 0) {
                        smallLength = cha2;

                    }
                    byte[] bytes = new byte[smallLength];
                    for (int k = indexJ * bluetoothMTU; k < indexJ * bluetoothMTU + smallLength; k++) {
                        bytes[k - indexJ * bluetoothMTU] = outputBytes[k];

                    }
                    bytesList.add(bytes);
                } else {
                    byte[] bytes = new byte[bluetoothMTU];
                    for (int k = indexJ * bluetoothMTU; k < indexJ * bluetoothMTU + bluetoothMTU; k++) {
                        bytes[k - indexJ * bluetoothMTU] = outputBytes[k];

                    }

                    bytesList.add(bytes);
                }
            }

            String uuidString = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleBikeComputer, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypePost);

            OBKCmdValues cmdValues = new OBKCmdValues();
            cmdValues.setOidNumber(OidForReceiveFile);
            cmdValues.setSidNumber(sid);
            cmdValues.setCmdArray(bytesList);
            cmdValues.setSendUuid(uuidString); //sendUUID

            // Only file-data commands set a time value and the file flag. The other builders in
            // this class leave those fields at whatever OBKCmdValues defaults to.
            cmdValues.setTime(20);

            cmdValues.setFile(true);

            // Progress is the end offset of a full-sized packet, not the real byte count. For 300
            // bytes with maxPacket 128 it gives 128, 256, then 384, so the last value can exceed
            // the file length.
            cmdValues.setProgressNo((indexI + 1) * maxPacket);

            // Marks are 0 for the first packet, 1 for the last and 2 for the middle ones. With a
            // single packet both of the first two conditions hold, and the later one wins, giving
            // 1. With two packets the marks are 0 and 1.
            if (indexI == 0) {
                cmdValues.setMarkNumber(0);
            }

            if (indexI == (packetArray.size() - 1)) {
                cmdValues.setMarkNumber(1);
            }

            if ((indexI != 0) && (indexI != (packetArray.size() - 1))) {
                cmdValues.setMarkNumber(2);
            }


            // Each packet gets the next sid, wrapping to 0 after 0x0F. A start of 14 gives 14, 15,
            // 0 across three packets. A start above 15, such as 20, keeps 20 for the first packet
            // and then jumps to 0. The change is local and is not returned to the caller.
            sid++;
            if (sid > 0x0f) {
                sid = 0;

            }

            // The list order equals packet order, which matches the sequence indexes and the marks
            // set above.
            cmdValuesList.add(cmdValues);
        }

        return cmdValuesList;
    }
}
