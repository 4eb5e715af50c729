package com.belnolix.oneblekit.Common.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * One command to send: its frame already cut into writes (cmdArray), the characteristic it goes
 * to, and the oid and sid that match it with the device's answer. File packets carry a write
 * pacing in ms (time), their progress in bytes and a mark (0 first, 2 middle, 1 last).
 *
 * The OTA channel takes single-byte commands, built by the *Cmd methods; the device answers on
 * OBKBleUuids.UUID_OTA_NOTIFY with the same byte first (see OBKProtocolBase).
 */
public class OBKCmdValues {

    public static final int OTA_CMD_VERSION = 0x01;
    public static final int OTA_CMD_MAC = 0x02;
    public static final int OTA_CMD_CUSTOMER = 0x03;
    public static final int OTA_CMD_ENTER_OTA = 0x04;

    private int oidNumber;
    /**
     * This must match the sid the device answers with, or the sender waits out the full timeout.
     */
    private int sidNumber;
    private List<byte[]> cmdArray = new ArrayList<>();
    private String sendUuid;
    private int time;
    /**
     * OBKCmdSender.clearFileSender drops only commands with this flag set.
     */
    private boolean isFile;
    private int progressNo;
    /**
     * The middle mark (2) is larger than the last (1), so compare marks for equality, not order.
     */
    private int markNumber;

    /**
     * Each call returns a new array, so the caller may change it.
     */
    public byte[] deviceVersionInfoCmd() {
        return new byte[]{(byte) OTA_CMD_VERSION};
    }

    public byte[] deviceMacAddressCmd() {
        return new byte[]{(byte) OTA_CMD_MAC};
    }

    public byte[] customerNameCmd() {
        return new byte[]{(byte) OTA_CMD_CUSTOMER};
    }

    public byte[] enterOTACmd() {
        return new byte[]{(byte) OTA_CMD_ENTER_OTA};
    }

    public int getOidNumber() {
        return oidNumber;
    }

    public void setOidNumber(int oidNumber) {
        this.oidNumber = oidNumber;
    }

    public int getSidNumber() {
        return sidNumber;
    }

    public void setSidNumber(int sidNumber) {
        this.sidNumber = sidNumber;
    }

    public List<byte[]> getCmdArray() {
        return cmdArray;
    }

    public void setCmdArray(List<byte[]> cmdArray) {
        this.cmdArray = cmdArray;
    }

    public String getSendUuid() {
        return sendUuid;
    }

    public void setSendUuid(String sendUuid) {
        this.sendUuid = sendUuid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public int getProgressNo() {
        return progressNo;
    }

    public void setProgressNo(int progressNo) {
        this.progressNo = progressNo;
    }

    public int getMarkNumber() {
        return markNumber;
    }

    public void setMarkNumber(int markNumber) {
        this.markNumber = markNumber;
    }
}
