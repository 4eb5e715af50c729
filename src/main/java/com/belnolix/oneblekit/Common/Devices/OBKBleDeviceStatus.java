package com.belnolix.oneblekit.Common.Devices;

/**
 * Connection state reported to the API callbacks. Blesynchronizing: the link is up and the frame
 * channels are being set up; BleConnected once they are; BleSyncOver when a protocol reports its
 * synchronisation done. BleTurnOn / BleTurnOff follow the phone's Bluetooth switch.
 */
public enum OBKBleDeviceStatus {
    BleConnecting,
    /**
     * The lowercase s is part of the name as it stands; callers must use this exact spelling.
     */
    Blesynchronizing,
    BleConnected,
    BleSyncOver,
    BleDisconnected,
    BleReconnect,
    BleTurnOn,
    BleTurnOff
}
