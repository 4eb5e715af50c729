package com.belnolix.oneblekit.Common.Devices;

/**
 * Kind of device a manager talks to; it picks the protocol.
 */
public enum OBKBleDeviceType {
    /**
     * Any value other than BleDeviceSweat makes OBKBleManager use the bike computer protocol.
     */
    BleBikeComputer,
    BleDeviceSweat
}
