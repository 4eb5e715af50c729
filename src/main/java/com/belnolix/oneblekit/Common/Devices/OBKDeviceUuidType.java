package com.belnolix.oneblekit.Common.Devices;

/**
 * What OBKBleUuids.getDeviceUuid is asked for: the characteristic a command is written to, or the
 * characteristics whose notifications carry the device's frames.
 */
public enum OBKDeviceUuidType {
    /**
     * Write is answered with a String and Notify with a List, and callers cast to match.
     */
    DeviceUuidWrite,
    DeviceUuidNotify
}
