/*
 * Builds outgoing Bluetooth LE command frames for the sweat device and cuts them into write-sized
 * chunks. Each builder takes a sid and, for some commands, a request object. It encodes the 16-bit
 * command code as two bytes, high byte first, and appends any request bytes. It hands that payload
 * to OBKBleTools.stitchingData with the GET or POST type and the request or ack transfer type,
 * then splits the frame with getCmdList. The packets, code, sid and write UUID come back together
 * in one OBKCmdValues, and the chunk size is read from bluetoothMTU at build time.
 */
package com.belnolix.oneblekit.Sweat.Protocol.Command;

import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceType;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Devices.OBKDeviceUuidType;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdValues;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;
import com.belnolix.oneblekit.Sweat.Class.SW200;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds the chunk size, the packet limit and a wrapping counter, while the command
 * code constants are static and shared by every instance.
 */
public class OBKSweatCmd {

    // Command Code 指令码
    /**
     * post 设置Sn号
     */
    public static int SweatCmdPostSnNO = 0x2711;
    /**
     * get 获取设备基本信息
     */
    public static int SweatCmdGetDeviceInfo = 0x01;
    /**
     * post 设备软复位
     */
    public static int SweatCmdPostReset = 0x2710;
    /**
     * post 关闭设备
     */
    public static int SweatCmdTurnOff = 0x2712;
    /**
     * post 空中升级（进入DFU升级模式）
     */
    public static int SweatCmdDFUMode = 0x2713;
    /**
     * post 工厂模式
     */
    public static int SweatCmdFactoryMode = 0x2714;
    /**
     * post 出货模式
     */
    public static int SweatCmdShipMode = 0x2715;
    /**
     * get 获取硬件状态
     */
    public static int SweatCmdHardStatus = 0x2716;
    /**
     * post 设置功能项开关参数
     */
    public static int SweatCmdPostParam = 0x271a;
    /**
     * get 查询Pair Code匹配情况
     */
    public static int SweatCmdCheckPair = 0x271b;
    /**
     * post 写入pair code命令
     */
    public static int SweatCmdWritePair = 0x271c;
    /**
     * get 设备状态查询
     */
    public static int SweatCmdDeviceStatus = 0x271d;

    /**
     * post 开始运动
     */
    public static int SweatCmdStartMove = 0x271e;
    /**
     * post 结束运动
     */
    public static int SweatCmdStopMove = 0x271f;
    /**
     * get 读取记录
     */
    public static int SweatCmdGetRecord = 0x2720;
    /**
     * post 删除记录
     */
    public static int SweatCmdDeleteRecord = 0x2723;
    /**
     * post 数据恢复出厂设置（清除所有数据,包括配对码，记录）
     */
    public static int SweatCmdPostReFactory = 0x2726;

    private static final String TAG = "OBKSweatCmd";
    /**
     * Packet limit, 128 by default, reached only through getMaxPacket and setMaxPacket.
     */
    private int maxPacket;

    /**
     * Counter kept within 0..255 by addFilePacketIndex.
     */
    private int m_filePacketIndex;

    /**
     * Chunk size in bytes used by getCmdList, 20 by default.
     */
    private int bluetoothMTU;


    public OBKSweatCmd() {
        maxPacket = 128;
        bluetoothMTU = 20;
        m_filePacketIndex = 0;
    }

    /**
     * Steps the counter by one and wraps 255 back to 0, so its value never leaves the range of one
     * unsigned byte.
     */
    public void addFilePacketIndex(){
        if(m_filePacketIndex == 255){
            m_filePacketIndex = 0;
        }else{
            m_filePacketIndex++;
        }
    }

    /**
     * Splits a frame into consecutive chunks of bluetoothMTU bytes in order, where only the last
     * chunk may be shorter; an empty array yields an empty list, and an MTU of zero throws
     * ArithmeticException at the division.
     */
    public List<byte[]> getCmdList(byte[] cmdAll) {
        List<byte[]> cmdList = new ArrayList<>();

        byte[] mCmdAll = cmdAll;

        // Ceiling division: 45 bytes with an MTU of 20 gives 2 here, raised to 3 by the remainder
        // check below.
        int packetNumber = mCmdAll.length / bluetoothMTU;

        if (mCmdAll.length % bluetoothMTU != 0) {
            packetNumber++;
        }

        for (int packetIndex = 0; packetIndex < packetNumber; packetIndex++) {

            int packetLength = bluetoothMTU;

            // The last chunk takes the remainder, which is 45 % 20 = 5 bytes in the example; when
            // the length divides evenly it stays a full chunk.
            if (packetIndex == packetNumber - 1) {
                if (mCmdAll.length % packetLength != 0) {
                    packetLength = mCmdAll.length % packetLength;
                }
            }

            byte[] cmd = new byte[packetLength];

            for (int i = 0; i < packetLength; i++) {
                // The offset always uses the full MTU stride, so the third chunk of the example
                // starts at byte 40.
                cmd[i] = mCmdAll[packetIndex * bluetoothMTU + i];
            }
            cmdList.add(cmd);
        }
        return cmdList;
    }

    /**
     * 转换指令
     *
     * @param sid  - 包序号
     * @param oid  - 指令OID
     * @param type - 指令类型
     * @return
     */
    private OBKCmdValues getCommandCmd(int sid, int oid, OBKBleCmdType type) {

        // The payload of these requests is only the two command code bytes.
        byte[] oidArry = new byte[2];
        // High byte is code / 256 and low byte is code % 256: 0x271d gives 0x27 and 0x1d, while
        // 0x01 gives 0x00 and 0x01.
        int tail = oid / 256;
        oidArry[0] = (byte) (tail > 256 ? 256 : tail);
        oidArry[1] = (byte) (oid % 256);

        OBKBleTransType transType = OBKBleTransType.BleTransTypeRequest;

        // The sid and command type go to stitchingData, which frames them together with the
        // payload.
        byte[] data = OBKBleTools.stitchingData(type, transType, sid, oidArry);

        List<byte[]> list_cmd = new ArrayList<>();

        list_cmd.addAll(getCmdList(data));
        // The write UUID is resolved with the GET type whatever type was passed in, so GET and
        // POST commands built here share one lookup.
        String sendUuid = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleDeviceSweat, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();

        // Code and sid are stored next to the packets so a caller can tell which command this is
        // without reading the bytes.
        cmdValues.setOidNumber(oid);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(list_cmd);
        cmdValues.setSendUuid(sendUuid);

        return cmdValues;
    }

    /**
     * ACK CMD
     *
     * @param sid
     * @param oid
     * @param type
     * @return
     */
    public OBKCmdValues ackCommond(int sid, int oid, OBKBleCmdType type) {

        // An ack carries an empty payload, so the command code appears only in the returned
        // OBKCmdValues and not in the frame bytes.
        byte[] oidArry = new byte[0];

        OBKBleTransType transType = OBKBleTransType.BleTransTypeAck;

        byte[] data = OBKBleTools.stitchingData(type, transType, sid, oidArry);

        List<byte[]> list_cmd = new ArrayList<>();

        list_cmd.addAll(getCmdList(data));
        // Unlike the request builders, this lookup uses the passed type.
        String sendUuid = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleDeviceSweat, OBKDeviceUuidType.DeviceUuidWrite, type);

        OBKCmdValues cmdValues = new OBKCmdValues();

        cmdValues.setOidNumber(oid);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(list_cmd);
        cmdValues.setSendUuid(sendUuid);

        return cmdValues;
    }

    // ----------------------- 指令

    // GET => NO.0x01
    public OBKCmdValues getDeviceInformation(int sid) {
        // Commands without a request body all go through getCommandCmd, differing only in code and
        // GET or POST type.
        return getCommandCmd(sid, SweatCmdGetDeviceInfo, OBKBleCmdType.BleCmdTypeGet);
    }

    // POST => NO.0x2726
    public OBKCmdValues postPostReFactory(int sid) {
        return getCommandCmd(sid, SweatCmdPostReFactory, OBKBleCmdType.BleCmdTypePost);
    }

    // POST => NO.0x2710
    public OBKCmdValues postReset(int sid){
        return getCommandCmd(sid, SweatCmdPostReset, OBKBleCmdType.BleCmdTypePost);
    }

    // POST => NO.0x2711
    public OBKCmdValues postSNNumber(SW200.SetSnReq setSnReq, int sid) {
        // Same high and low byte split as getCommandCmd: 0x2711 becomes 0x27, 0x11.
        byte[] oidArry = new byte[2];
        int tail = SweatCmdPostSnNO / 256;
        oidArry[0] = (byte) (tail > 256 ? 256 : tail);
        oidArry[1] = (byte) (SweatCmdPostSnNO % 256);

        // The request bytes set the payload size; a null setSnReq throws NullPointerException
        // here.
        byte[] reqArry = setSnReq.toByteArray();

        byte[] arry = new byte[oidArry.length + reqArry.length];

        int index = 0;

        // The code bytes are copied first and the request bytes after them, and index carries on
        // across both loops so nothing overlaps.
        for (int i = 0; i < oidArry.length; i++) {
            arry[index] = oidArry[i];
            index++;
        }

        for (int i = 0; i < reqArry.length; i++) {
            arry[index] = reqArry[i];
            index++;
        }
        OBKBleTransType transType = OBKBleTransType.BleTransTypeRequest;

        // Framed as a POST request, while the UUID below is still resolved with the GET type.
        byte[] data = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, transType, sid, arry);

        List<byte[]> list_cmd = new ArrayList<>();

        list_cmd.addAll(getCmdList(data));
        String sendUuid = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleDeviceSweat, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();

        cmdValues.setOidNumber(SweatCmdPostSnNO);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(list_cmd);
        cmdValues.setSendUuid(sendUuid);

        return cmdValues;
    }

    // POST => NO.0x2712
    public OBKCmdValues postTurnOffDevice(int sid) {
        return getCommandCmd(sid, SweatCmdTurnOff, OBKBleCmdType.BleCmdTypePost);
    }

    // POST => NO.0x2713
    public OBKCmdValues postDFUMode (int sid) {
        return getCommandCmd(sid, SweatCmdDFUMode, OBKBleCmdType.BleCmdTypePost);
    }

    // POST => NO.0x2714
    public OBKCmdValues postFactoryMode(int sid) {
        return getCommandCmd(sid, SweatCmdFactoryMode, OBKBleCmdType.BleCmdTypePost);
    }

    // POST => NO.0x2715
    public OBKCmdValues postShipMode(int sid) {
        return getCommandCmd(sid, SweatCmdShipMode, OBKBleCmdType.BleCmdTypePost);
    }

    // GET => NO.0x2716
    public OBKCmdValues getHardStatus(int sid) {
        return getCommandCmd(sid, SweatCmdHardStatus, OBKBleCmdType.BleCmdTypeGet);
    }

    // POST => NO.0x271a
    public OBKCmdValues postParam(SW200.SetParaReq setParaReq, int sid) {
        // Same layout as postSNNumber: 0x271a goes out as 0x27, 0x1a followed by the parameter
        // request bytes.
        byte[] oidArry = new byte[2];
        int tail = SweatCmdPostParam / 256;
        oidArry[0] = (byte) (tail > 256 ? 256 : tail);
        oidArry[1] = (byte) (SweatCmdPostParam % 256);

        byte[] reqArry = setParaReq.toByteArray();

        byte[] arry = new byte[oidArry.length + reqArry.length];

        int index = 0;

        for (int i = 0; i < oidArry.length; i++) {
            arry[index] = oidArry[i];
            index++;
        }

        for (int i = 0; i < reqArry.length; i++) {
            arry[index] = reqArry[i];
            index++;
        }
        OBKBleTransType transType = OBKBleTransType.BleTransTypeRequest;

        byte[] data = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, transType, sid, arry);

        List<byte[]> list_cmd = new ArrayList<>();

        list_cmd.addAll(getCmdList(data));
        String sendUuid = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleDeviceSweat, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();

        cmdValues.setOidNumber(SweatCmdPostParam);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(list_cmd);
        cmdValues.setSendUuid(sendUuid);

        return cmdValues;
    }

    // GET => NO.0x271b
    public OBKCmdValues getCheckPair(SW200.PairCodeMatchReq pairCodeMatchReq, int sid) {
        // 0x271b splits into 0x27 and 0x1b ahead of the pair-code match request bytes.
        byte[] oidArry = new byte[2];
        int tail = SweatCmdCheckPair / 256;
        oidArry[0] = (byte) (tail > 256 ? 256 : tail);
        oidArry[1] = (byte) (SweatCmdCheckPair % 256);

        byte[] reqArry = pairCodeMatchReq.toByteArray();

        byte[] arry = new byte[oidArry.length + reqArry.length];

        int index = 0;

        for (int i = 0; i < oidArry.length; i++) {
            arry[index] = oidArry[i];
            index++;
        }

        for (int i = 0; i < reqArry.length; i++) {
            arry[index] = reqArry[i];
            index++;
        }
        OBKBleTransType transType = OBKBleTransType.BleTransTypeRequest;

        // The only GET builder here that carries request bytes after the code; every other
        // body-carrying builder uses POST.
        byte[] data = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, transType, sid, arry);

        List<byte[]> list_cmd = new ArrayList<>();

        list_cmd.addAll(getCmdList(data));
        String sendUuid = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleDeviceSweat, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();

        cmdValues.setOidNumber(SweatCmdCheckPair);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(list_cmd);
        cmdValues.setSendUuid(sendUuid);

        return cmdValues;
    }

    // POST => NO.0x271c
    public OBKCmdValues postWritePair(SW200.WritePairCodeReq writePairCodeReq, int sid) {
        // 0x271c goes out as 0x27, 0x1c ahead of the pair-code write request bytes.
        byte[] oidArry = new byte[2];
        int tail = SweatCmdWritePair / 256;
        oidArry[0] = (byte) (tail > 256 ? 256 : tail);
        oidArry[1] = (byte) (SweatCmdWritePair % 256);

        byte[] reqArry = writePairCodeReq.toByteArray();

        byte[] arry = new byte[oidArry.length + reqArry.length];

        int index = 0;

        for (int i = 0; i < oidArry.length; i++) {
            arry[index] = oidArry[i];
            index++;
        }

        for (int i = 0; i < reqArry.length; i++) {
            arry[index] = reqArry[i];
            index++;
        }
        OBKBleTransType transType = OBKBleTransType.BleTransTypeRequest;

        // Framed as POST with the request transfer type, like postSNNumber and postParam.
        byte[] data = OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypePost, transType, sid, arry);

        List<byte[]> list_cmd = new ArrayList<>();

        list_cmd.addAll(getCmdList(data));
        String sendUuid = (String) OBKBleUuids.getDeviceUuid(OBKBleDeviceType.BleDeviceSweat, OBKDeviceUuidType.DeviceUuidWrite, OBKBleCmdType.BleCmdTypeGet);

        OBKCmdValues cmdValues = new OBKCmdValues();

        cmdValues.setOidNumber(SweatCmdWritePair);
        cmdValues.setSidNumber(sid);
        cmdValues.setCmdArray(list_cmd);
        cmdValues.setSendUuid(sendUuid);

        return cmdValues;
    }

    // GET => NO.0x271d
    public OBKCmdValues getDeviceStatus(int sid) {
        // Status, start, stop, record read and record delete commands carry no body; only the code
        // and type passed to getCommandCmd differ.
        return getCommandCmd(sid, SweatCmdDeviceStatus, OBKBleCmdType.BleCmdTypeGet);
    }

    // POST => NO.0x271e
    public OBKCmdValues postStartMove(int sid) {
        return getCommandCmd(sid, SweatCmdStartMove, OBKBleCmdType.BleCmdTypePost);
    }

    // POST => NO.0x271f
    public OBKCmdValues postStopMove(int sid) {
        return getCommandCmd(sid, SweatCmdStopMove, OBKBleCmdType.BleCmdTypePost);
    }

    // GET => NO.0x2720
    public OBKCmdValues getRecord(int sid) {
        return getCommandCmd(sid, SweatCmdGetRecord, OBKBleCmdType.BleCmdTypeGet);
    }

    // POST => NO.0x2723
    public OBKCmdValues postDeleteRecord(int sid) {
        return getCommandCmd(sid, SweatCmdDeleteRecord, OBKBleCmdType.BleCmdTypePost);
    }

    /**
     * Returns the stored limit, 128 unless setMaxPacket changed it.
     */
    public int getMaxPacket() {
        return maxPacket;
    }

    public void setMaxPacket(int maxPacket) {
        this.maxPacket = maxPacket;
    }

    public int getBluetoothMTU() {
        return bluetoothMTU;
    }

    /**
     * Affects only later getCmdList calls, so packets already built keep their old sizes; a value
     * of zero makes getCmdList divide by zero.
     */
    public void setBluetoothMTU(int bluetoothMTU) {
        this.bluetoothMTU = bluetoothMTU;
    }
}
