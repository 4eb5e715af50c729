/*
 * Holds the characteristic UUID strings of the devices and picks the one to use for a command.
 * `getDeviceUuid` answers two kinds of question: which single characteristic to write a command
 * to, and which characteristics to subscribe to for notifications. Because the two answers have
 * different types, callers must cast by the `uuidType` they passed.
 */
package com.belnolix.oneblekit.Common.Devices;

import java.util.Arrays;

/**
 * Characteristics of the devices: the three frame channels (get, post, push; each written to and
 * notified on), the OTA channel, and the standard battery and device information characteristics.
 */
public class OBKBleUuids {

    public static final String UUID_COMMON_GET = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_COMMON_POST = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_COMMON_PUSH = "0000fff3-0000-1000-8000-00805f9b34fb";

    /** OTA commands (version, MAC, customer name, enter OTA) are written here ... */
    public static final String UUID_OTA_WRITE = "0000ffc1-0000-1000-8000-00805f9b34fb";
    /** ... and answered here. */
    public static final String UUID_OTA_NOTIFY = "0000ffc2-0000-1000-8000-00805f9b34fb";

    public static final String PY_DEVICE_BATTERY_READ_UUID = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String PY_DEVICE_SYSID_READ_UUID = "00002a23-0000-1000-8000-00805f9b34fb";
    public static final String PY_DEVICE_MODEL_READ_UUID = "00002a24-0000-1000-8000-00805f9b34fb";
    public static final String PY_DEVICE_SERIAL_READ_UUID = "00002a25-0000-1000-8000-00805f9b34fb";
    public static final String PY_DEVICE_FIRM_READ_UUID = "00002a26-0000-1000-8000-00805f9b34fb";
    public static final String PY_DEVICE_HARD_READ_UUID = "00002a27-0000-1000-8000-00805f9b34fb";
    public static final String PY_DEVICE_SOFT_READ_UUID = "00002a28-0000-1000-8000-00805f9b34fb";
    public static final String PY_DEVICE_MANU_READ_UUID = "00002a29-0000-1000-8000-00805f9b34fb";

    /**
     * The bike computer and the sweat sensor use the same channels. For DeviceUuidWrite the answer
     * is the String of the command type's channel; for DeviceUuidNotify the List of all channels
     * the device sends on.
     */
    public static Object getDeviceUuid(OBKBleDeviceType deviceType, OBKDeviceUuidType uuidType, OBKBleCmdType cmdType) {
        if (uuidType == OBKDeviceUuidType.DeviceUuidNotify) {
            // A new fixed-size list from `Arrays.asList` on each call, in the order get, post,
            // push, OTA answer. The OTA write characteristic is not in it.
            return Arrays.asList(UUID_COMMON_GET, UUID_COMMON_POST, UUID_COMMON_PUSH, UUID_OTA_NOTIFY);
        }
        // Any command type other than post or push, null included, falls through to the get
        // channel.
        if (cmdType == OBKBleCmdType.BleCmdTypePost) {
            return UUID_COMMON_POST;
        } else if (cmdType == OBKBleCmdType.BleCmdTypePush) {
            return UUID_COMMON_PUSH;
        }
        return UUID_COMMON_GET;
    }
}
