package com.belnolix.oneblekit.Common.Devices;

/**
 * Where a received BLE packet stands in a frame: whole (0x7e ... 0x7f), its start (0x7e), its end
 * (0x7f), a middle part, or nothing at all.
 */
public enum OBKBlePackageStatus {
    BlePackageOK,
    BlePackageStart,
    /**
     * A packet with neither marker, lying between a start and an end.
     */
    BlePackageCenter,
    BlePackageEnd,
    BlePackageNil
}
