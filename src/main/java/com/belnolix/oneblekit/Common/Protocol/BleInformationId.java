package com.belnolix.oneblekit.Common.Protocol;

/**
 * Identifies a common (non-protocol) result: a standard characteristic read or an OTA channel
 * answer. Results carry the ordinal.
 */
public enum BleInformationId {
    /**
     * Results carry the ordinal, so a constant added anywhere but the end renumbers every later
     * result.
     */
    BleInfoBattery,
    BleInfoFirmVersion,
    BleInfoHardVersion,
    BleInfoSoftVersion,
    BleInfoSystemID,
    BleInfoModel,
    BleInfoSerial,
    BleInfoManu,
    BleInfoCmdVersion,
    BleInfoCmdMac,
    BleInfoCmdCustomer
}
