package com.belnolix.oneblekit.Common.Protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Tools.OBKFormatTools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of a device protocol. It answers what every device has in common: the standard battery and
 * device information characteristics and the OTA channel's answers, reported through
 * analyticalBaseData with a BleInformationId ordinal. A device protocol adds its own commands and
 * frame channels on top (receiveApiCmd, receiveBleData).
 *
 * OTA answers start with the command byte (OBKCmdValues.OTA_CMD_*): the version answer carries
 * "firmware,hardware,software" as text, the MAC answer the device's and the OTA (DFU) MAC as 6 bytes
 * each, the customer answer the name as text.
 */
public abstract class OBKProtocolBase {

    /**
     * Receives every base result. While it is null, receiveBleData drops each value before any
     * field changes, softVersion included.
     */
    protected OBKProtocolBaseCallBack m_protocolBaseCallBack;

    /** The connected device, set by the manager. */
    public BluetoothDevice bleDevice;

    /** The device's software version, once read; "" before. */
    public String softVersion = "";

    /**
     * A command of the API (an ordinal of the device's command id enum) with its argument.
     */
    public void receiveApiCmd(int cmdId, Object value) {
    }

    /**
     * A value read from, or notified by, one of the device's characteristics.
     */
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Nothing is stored or reported without a value and a callback, so a missing callback
        // leaves softVersion as it was.
        if (value == null || m_protocolBaseCallBack == null) {
            return;
        }
        // The UUID text is lower-cased before comparing, so an OBKBleUuids constant containing
        // upper-case letters would never match.
        String uuid = characteristic.getUuid().toString().toLowerCase();
        if (uuid.equals(OBKBleUuids.PY_DEVICE_BATTERY_READ_UUID)) {
            if (value.length > 0) {
                // The battery level is one unsigned byte. The mask keeps it in 0 to 255, so 0xC8
                // reads as 200 rather than -56.
                baseResult(value[0] & 0xff, BleInformationId.BleInfoBattery);
            }
        } else if (uuid.equals(OBKBleUuids.PY_DEVICE_FIRM_READ_UUID)) {
            baseResult(text(value), BleInformationId.BleInfoFirmVersion);
        } else if (uuid.equals(OBKBleUuids.PY_DEVICE_HARD_READ_UUID)) {
            baseResult(text(value), BleInformationId.BleInfoHardVersion);
        } else if (uuid.equals(OBKBleUuids.PY_DEVICE_SOFT_READ_UUID)) {
            // The field is set before the report, so the callback already sees the new
            // softVersion.
            softVersion = text(value);
            baseResult(softVersion, BleInformationId.BleInfoSoftVersion);
        } else if (uuid.equals(OBKBleUuids.PY_DEVICE_SYSID_READ_UUID)) {
            // The system ID is passed on as raw bytes, not text.
            baseResult(value, BleInformationId.BleInfoSystemID);
        } else if (uuid.equals(OBKBleUuids.PY_DEVICE_MODEL_READ_UUID)) {
            baseResult(text(value), BleInformationId.BleInfoModel);
        } else if (uuid.equals(OBKBleUuids.PY_DEVICE_SERIAL_READ_UUID)) {
            baseResult(text(value), BleInformationId.BleInfoSerial);
        } else if (uuid.equals(OBKBleUuids.PY_DEVICE_MANU_READ_UUID)) {
            baseResult(text(value), BleInformationId.BleInfoManu);
        } else if (uuid.equals(OBKBleUuids.UUID_OTA_NOTIFY) && value.length > 0) {
            // The first byte is the OTA command and the rest is its payload. A one-byte
            // notification gives an empty payload, and an empty one is ignored.
            receiveOtaAnswer(value[0] & 0xff, Arrays.copyOfRange(value, 1, value.length));
        }
    }

    /**
     * The largest ATT MTU the app asks for when the device leaves it open.
     */
    public abstract void setAppMaxMtu(int maxMtu);

    /**
     * The number of bytes one write may carry, once the MTU is agreed.
     */
    public abstract void setSendMaxByte(int value);

    /**
     * The link broke: pending work is dropped and per-connection state reset.
     */
    public abstract void bleErrorReconnect();

    private void receiveOtaAnswer(int cmd, byte[] data) {
        Map<String, Object> map = new HashMap<>();
        if (cmd == OBKCmdValues.OTA_CMD_VERSION) {
            // A limit of -1 keeps empty trailing fields. "1.0,,2.3" gives three entries, and a
            // field that is absent becomes "".
            String[] versions = text(data).split(",", -1);
            map.put("firmwareVersion", versions.length > 0 ? versions[0] : "");
            map.put("hardwareVersion", versions.length > 1 ? versions[1] : "");
            map.put("softwareVersion", versions.length > 2 ? versions[2] : "");
            baseResult(map, BleInformationId.BleInfoCmdVersion);
        } else if (cmd == OBKCmdValues.OTA_CMD_MAC && data.length >= 12) {
            map.put("macString", OBKFormatTools.macDataToString(Arrays.copyOfRange(data, 0, 6)));
            map.put("OTAMacString", OBKFormatTools.macDataToString(Arrays.copyOfRange(data, 6, 12)));
            baseResult(map, BleInformationId.BleInfoCmdMac);
        } else if (cmd == OBKCmdValues.OTA_CMD_CUSTOMER) {
            map.put("customerName", text(data));
            baseResult(map, BleInformationId.BleInfoCmdCustomer);
        }
    }

    /**
     * The listener gets the enum's ordinal, so reordering BleInformationId changes the numbers it
     * receives. The callback is non-null here because every path starts in receiveBleData after
     * its check.
     */
    private void baseResult(Object value, BleInformationId id) {
        m_protocolBaseCallBack.analyticalBaseData(value, id.ordinal(), this);
    }

    /**
     * Characteristic strings may end in zero bytes; those and surrounding blanks are dropped.
     */
    private static String text(byte[] value) {
        // Malformed UTF-8 becomes U+FFFD rather than failing. trim removes every char up to
        // U+0020, NUL included.
        return new String(value, StandardCharsets.UTF_8).trim();
    }
}
