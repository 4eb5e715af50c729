/*
 * Mutable carrier for one frame's parsed header and payload, as handed to
 * OBKBikeAnalyCallBack.receiveDataAck. Every setter stores its argument as given, without range
 * checks.
 */
package com.belnolix.oneblekit.Common.Protocol;

import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;

/**
 * The header fields and payload of one received frame (see OBKBleTools.getValueData).
 */
public class OBKAnalyValues {

    private int oidNumber;
    /**
     * The sids a sender hands out run 0..15.
     */
    private int sidNumber;
    /**
     * Both enums are null until set, and their ordinals are the header bits, so reordering either
     * enum changes its meaning.
     */
    private OBKBleCmdType cmdType;
    private OBKBleTransType transType;
    /**
     * Defaults to an empty array rather than null, so a frame without payload reads as length 0.
     */
    private byte[] valueData = new byte[0];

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

    public OBKBleCmdType getCmdType() {
        return cmdType;
    }

    public void setCmdType(OBKBleCmdType cmdType) {
        this.cmdType = cmdType;
    }

    public OBKBleTransType getTransType() {
        return transType;
    }

    public void setTransType(OBKBleTransType transType) {
        this.transType = transType;
    }

    public byte[] getValueData() {
        return valueData;
    }

    public void setValueData(byte[] valueData) {
        this.valueData = valueData;
    }
}
