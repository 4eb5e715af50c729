/*
 * Wraps a BLE manager with device-information reads and commands written to the OTA
 * characteristic, and chains eleven of them into one base-info fetch. getDeviceBaseInfo resets the
 * shared m_bleBaseInfo and m_bleInfoStatus, then calls sendBaseInfoCmd, which counts finished
 * steps and issues the request at that position. Replies passed to baseResultData store the value,
 * set its flag and call sendBaseInfoCmd again, while timeOutResult marks a step done after one
 * second if no reply has set it. Once all eleven flags are set, the gathered info goes to
 * m_apiBaseCallBack.deviceBaseInfo; outside a run, replies go straight to the callback given to
 * baseResultData.
 */
package com.belnolix.oneblekit.Common.API;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Manager.OBKBleManager;
import com.belnolix.oneblekit.Common.Protocol.BleInformationId;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdValues;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OBKApiBase {

    private final static String TAG = OBKApiBase.class.getSimpleName();
    /**
     * Number of steps in the base-info chain, equal to the eleven flags counted by getCmdOKNumber;
     * reaching it ends the run. It is static, so all instances share it.
     */
    private static int m_bleInfoCmdNo = 11;
    /**
     * Set only by the BluetoothDevice overload of connectBluetooth; the address overload leaves it
     * unchanged.
     */
    protected BluetoothDevice bleDevice;
    /**
     * Receives deviceBaseInfo when a run completes; single-item replies use the callback passed to
     * baseResultData instead.
     */
    protected OBKApiBaseCallBack m_apiBaseCallBack;
    /**
     * Every BLE call in this class delegates to this manager; it is not assigned in this class, so
     * it has to be set before the first BLE call.
     */
    protected OBKBleManager m_bleManager;
    /**
     * True while a base-info run is in progress; it switches baseResultData from forwarding
     * replies to storing them, and is cleared when the count reaches m_bleInfoCmdNo.
     */
    private Boolean m_isGetBaseInfo;
    public Boolean isConnected = false;
    /**
     * Holds the values gathered by the current run; each getDeviceBaseInfo call replaces it with a
     * new object, so an earlier reference keeps the earlier values.
     */
    public OBKBleBaseInfo m_bleBaseInfo = new OBKBleBaseInfo();
    /**
     * Per-run completion flags; its object identity also tells pending timers whether they still
     * belong to the current run.
     */
    private OBKBleInfoStatus m_bleInfoStatus = new OBKBleInfoStatus();

    public OBKApiBase() {
        m_isGetBaseInfo = false;
        bleDevice = null;

    }

    public void connectBluetooth(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
        m_bleManager.connecBluetooth(bleDevice);
    }

    public void connectBluetooth(String address) {
        m_bleManager.connecBluetooth(address);
    }

    public void disconnectBle() {
        m_bleManager.disconnectBle();
    }

    public void registerBleListenerReceiver() {
        m_bleManager.registerBleListenerReceiver();
    }

    public void unregisterBleListenerReceiver() {
        m_bleManager.unregisterBleListenerReceiver();
    }

    private void setBleMaxMtu(int mtu) {
        m_bleManager.setBleMaxMtu(mtu);
    }

    /**
     * Passes a fixed 0 as the manager's last argument, as the other wrappers in this class do.
     */
    public void readCharacteristicValue(String characteristicUUID) {
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    public void setCharacteristicNotification(String characteristicUUID, boolean isEnable) {
        m_bleManager.setCharacteristicNotification(characteristicUUID, isEnable, 0);
    }

    /**
     * withENC is forwarded unchanged; the command helpers below pass false.
     */
    public void writeToBle(String characteristicUUID, byte[] data, boolean withENC) {
        m_bleManager.writeToBle(characteristicUUID, data, withENC, 0);
    }

    public void getCmdVersion() {
        // Step 4 of the base-info chain: builds the version-query bytes and writes them to the OTA
        // write characteristic; the reply is handled by the BleInfoCmdVersion branch of
        // baseResultData.
        String characteristicuUID = OBKBleUuids.UUID_OTA_WRITE;
        OBKCmdValues cmdValues = new OBKCmdValues();
        byte[] data = cmdValues.deviceVersionInfoCmd();
        m_bleManager.writeToBle(characteristicuUID, data, false, 0);
    }

    public void getCmdMacAddress() {
        // Step 5 of the chain; baseResultData reads macString and OTAMacString from its reply map.
        String characteristicuUID = OBKBleUuids.UUID_OTA_WRITE;
        OBKCmdValues cmdValues = new OBKCmdValues();
        byte[] data = cmdValues.deviceMacAddressCmd();
        m_bleManager.writeToBle(characteristicuUID, data, false, 0);
    }

    public void getOtaCustomerName() {
        // Step 6 of the chain; baseResultData reads customerName from its reply map.
        String characteristicuUID = OBKBleUuids.UUID_OTA_WRITE;
        OBKCmdValues cmdValues = new OBKCmdValues();
        byte[] data = cmdValues.customerNameCmd();
        m_bleManager.writeToBle(characteristicuUID, data, false, 0);
    }

    public void enterOtaMode() {
        // Uses the same write path as the queries above but is not part of the base-info chain.
        String characteristicuUID = OBKBleUuids.UUID_OTA_WRITE;
        OBKCmdValues cmdValues = new OBKCmdValues();
        byte[] data = cmdValues.enterOTACmd();
        m_bleManager.writeToBle(characteristicuUID, data, false, 0);
    }
    /**************************************BLUETOOTH API****************************************/

    /**
     * 读取设备电池电量
     */
    public void readDeviceBattery() {
        // Step 0 of the base-info chain; its value reaches baseResultData as an Integer.
        String characteristicUUID = OBKBleUuids.PY_DEVICE_BATTERY_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    /**
     * 读取设备固件版本
     */
    public void readFirmwareVersion() {
        // Steps 1 to 3 are the firmware, hardware and software reads, each replied to as a String.
        String characteristicUUID = OBKBleUuids.PY_DEVICE_FIRM_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    /**
     * 读取设备硬件版本
     */
    public void readHardwareVersion() {
        String characteristicUUID = OBKBleUuids.PY_DEVICE_HARD_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    /**
     * 读取设备软件版本
     */
    public void readSoftwareVersion() {
        String characteristicUUID = OBKBleUuids.PY_DEVICE_SOFT_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    /**
     * 设备SystemID标识
     */
    public void readSystemId() {
        // Step 7; its reply is cast to a byte array, unlike the String replies of the other reads.
        String characteristicUUID = OBKBleUuids.PY_DEVICE_SYSID_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    /**
     * 设备Model标识
     */
    public void readModelString() {
        // Steps 8 to 10 are the model, serial and manufacturer reads, the last three of the chain.
        String characteristicUUID = OBKBleUuids.PY_DEVICE_MODEL_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    /**
     * 读取设备序列号
     */
    public void readSerialNumber() {
        String characteristicUUID = OBKBleUuids.PY_DEVICE_SERIAL_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }

    /**
     * 读取设备生产厂商
     */
    public void readManufacturerName() {
        String characteristicUUID = OBKBleUuids.PY_DEVICE_MANU_READ_UUID;
        m_bleManager.readCharacteristicValue(characteristicUUID, 0);
    }


    /**
     * 读取当前SDK版本信息
     *
     * @return 包含versionCode和versionName的版本信息
     */
    public Map<String, Object> getSDKVersion() {
        // Builds a new map of fixed values on each call, so a caller's changes do not affect later
        // calls.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("versionCode", 2012);
        map.put("versionName", "2.0.12");
        return map;
    }

    /**
     * 读取设备基本信息
     */
    public void getDeviceBaseInfo() {
        // Order matters: the flag and fresh objects must be in place before sendBaseInfoCmd, which
        // counts zero done steps on the new status and so starts at the battery read. Replacing
        // the status also makes timers from an earlier run return without acting.
        m_isGetBaseInfo = true;
        m_bleBaseInfo = new OBKBleBaseInfo();
        m_bleInfoStatus = new OBKBleInfoStatus();
        sendBaseInfoCmd();
    }


    /**
     * Connected, synchronizing and sync-over all count as connected; any other status, including
     * null, gives false.
     */
    public boolean isBleConnected(OBKBleDeviceStatus deviceStatus) {
        if (deviceStatus == OBKBleDeviceStatus.BleConnected || deviceStatus == OBKBleDeviceStatus.Blesynchronizing || deviceStatus == OBKBleDeviceStatus.BleSyncOver) {
            return true;
        }
        return false;
    }


    /********************************************BLE OPERATION***********************************************************/
    /**
     * base信息回调
     *
     * @param data            value
     * @param infoId          BleInformationId序号
     * @param apiBaseCallBack 单项信息的回调
     */
    protected void baseResultData(Object data, int infoId, OBKApiBaseCallBack apiBaseCallBack) {
        OBKApiBaseCallBack callBackData = apiBaseCallBack;
        // infoId is used as an ordinal into BleInformationId.values(), so a value outside that
        // range throws ArrayIndexOutOfBoundsException.
        BleInformationId bleInformationId = BleInformationId.values()[infoId];
        // Each branch follows one pattern: during a run, store the value only while its flag is
        // unset, set the flag and advance, so a duplicate or late reply for a finished step is
        // ignored; outside a run the value goes to callBackData. data must have the type each
        // branch casts to, or a ClassCastException is thrown.
        if (bleInformationId == BleInformationId.BleInfoBattery) {//电池电量
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadBattery()) {
                    m_bleBaseInfo.setBattery((Integer) data);
                    m_bleInfoStatus.setReadBattery(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceBattery((Integer) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoFirmVersion) {//读取固件版本
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadFirmVersion()) {
                    m_bleBaseInfo.setFirmVersion((String) data);
                    m_bleInfoStatus.setReadFirmVersion(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceFirmware((String) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoHardVersion) {//读取设备硬件信息
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadHardVersion()) {
                    m_bleBaseInfo.setHardVersion((String) data);
                    m_bleInfoStatus.setReadHardVersion(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceHardware((String) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoSoftVersion) {//读取软件版本信息
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadSoftVersion()) {
                    m_bleBaseInfo.setSoftVersion((String) data);
                    m_bleInfoStatus.setReadSoftVersion(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceSoftware((String) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoSystemID) {//读取设备标识
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadSystemId()) {
                    m_bleBaseInfo.setSystemId((byte[]) data);
                    m_bleInfoStatus.setReadSystemId(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceSystemData((byte[]) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoModel) {//读取设备型号
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadModel()) {
                    m_bleBaseInfo.setModelString((String) data);
                    m_bleInfoStatus.setReadModel(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceModelString((String) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoSerial) {//读取设备序列号
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadSerial()) {
                    m_bleBaseInfo.setSerialNumber((String) data);
                    m_bleInfoStatus.setReadSerial(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceSerialNumber((String) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoManu) {//读取生厂商
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isReadManufacturer()) {
                    m_bleBaseInfo.setManufacturerName((String) data);
                    m_bleInfoStatus.setReadManufacturer(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.deviceManufacturerName((String) data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoCmdVersion) {
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isGetCmdVersion()) {
                    // This reply overwrites the firmware, hardware and software strings stored by
                    // steps 1 to 3; a key absent from the map stores null.
                    Map<String, Object> versionMap = (Map<String, Object>) data;
                    String firVersion = (String) versionMap.get("firmwareVersion");
                    String hardVersion = (String) versionMap.get("hardwareVersion");
                    String softVersion = (String) versionMap.get("softwareVersion");
                    m_bleBaseInfo.setFirmVersion(firVersion);
                    m_bleBaseInfo.setHardVersion(hardVersion);
                    m_bleBaseInfo.setSoftVersion(softVersion);
                    m_bleInfoStatus.setGetCmdVersion(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.bleVersion(data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoCmdMac) {
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isGetCmdMac()) {
                    Map<String, Object> macMap = (Map<String, Object>) data;
                    String mac = (String) macMap.get("macString");
                    String otaMac = (String) macMap.get("OTAMacString");
                    m_bleBaseInfo.setDeviceMac(mac);
                    m_bleBaseInfo.setDfuMac(otaMac);
                    m_bleInfoStatus.setGetCmdMac(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.bleMacAddress(data, this);
            }
        } else if (bleInformationId == BleInformationId.BleInfoCmdCustomer) {
            // Unlike the other branches, a null map or missing key falls back to an empty string,
            // and this happens before the run check, so both paths get it.
            Map<String, Object> customerMap = (Map<String, Object>) data;
            String customerName = "";
            if (customerMap != null && customerMap.get("customerName") != null) {
                customerName = (String) customerMap.get("customerName");
            }
            if (m_isGetBaseInfo) {
                if (!m_bleInfoStatus.isGetCmdCustomer()) {
                    m_bleBaseInfo.setCustomerName(customerName);
                    m_bleInfoStatus.setGetCmdCustomer(true);
                    sendBaseInfoCmd();
                }
            } else {
                callBackData.bleOtaCustomerName(customerName, this);
            }
        }

    }

    /**
     * Picks the next step by counting set flags rather than keeping a position, which works
     * because each step is marked done in switch order. Example: battery, firmware, hardware and
     * software done gives 4, so getCmdVersion is sent next. Does nothing when no run is active.
     */
    private void sendBaseInfoCmd() {
        int index = getCmdOKNumber(m_bleInfoStatus);
        if (m_isGetBaseInfo) {
            Log.e("sendBaseInfoCmd", index + "~~~~~~~~~~~~~~~~~~~~" + m_bleInfoCmdNo);
            // All eleven flags set ends the run; clearing m_isGetBaseInfo before the callback
            // sends later replies to the single-item callbacks.
            if (index == m_bleInfoCmdNo) {
                m_isGetBaseInfo = false;
                m_apiBaseCallBack.deviceBaseInfo(m_bleBaseInfo, this);
            } else {
                switch (index) {
                    case 0:
                        readDeviceBattery();
                        break;
                    case 1:
                        readFirmwareVersion();
                        break;
                    case 2:
                        readHardwareVersion();
                        break;
                    case 3:
                        readSoftwareVersion();
                        break;
                    case 4:
                        getCmdVersion();
                        break;
                    case 5:
                        getCmdMacAddress();
                        break;
                    case 6:
                        getOtaCustomerName();
                        break;
                    case 7:
                        readSystemId();
                        break;
                    case 8:
                        readModelString();
                        break;
                    case 9:
                        readSerialNumber();
                        break;
                    case 10:
                        readManufacturerName();
                        break;
                }
                // Each request gets a one-second timeout for its own step.
                timeOutResult(index);
            }
        }
    }

    /**
     * A step skipped by timeout leaves its m_bleBaseInfo field at whatever the new object holds,
     * and the run still finishes.
     */
    private void timeOutResult(final int finalI) {

        // Captures the status of the run that scheduled this timer; if getDeviceBaseInfo has
        // started a new run by the time it fires, the identity check returns early.
        final OBKBleInfoStatus ownStatus = m_bleInfoStatus;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (ownStatus != m_bleInfoStatus) {
                    return;
                }
                int i = finalI;
                // If the reply already set the flag, nothing happens, so each step advances the
                // chain only once.
                if (i == 0) {
                    if (!m_bleInfoStatus.isReadBattery()) {
                        m_bleInfoStatus.setReadBattery(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 1) {
                    if (!m_bleInfoStatus.isReadFirmVersion()) {
                        m_bleInfoStatus.setReadFirmVersion(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 2) {
                    if (!m_bleInfoStatus.isReadHardVersion()) {
                        m_bleInfoStatus.setReadHardVersion(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 3) {
                    if (!m_bleInfoStatus.isReadSoftVersion()) {
                        m_bleInfoStatus.setReadSoftVersion(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 4) {
                    if (!m_bleInfoStatus.isGetCmdVersion()) {
                        m_bleInfoStatus.setGetCmdVersion(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 5) {
                    if (!m_bleInfoStatus.isGetCmdMac()) {
                        m_bleInfoStatus.setGetCmdMac(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 6) {
                    if (!m_bleInfoStatus.isGetCmdCustomer()) {
                        m_bleInfoStatus.setGetCmdCustomer(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 7) {
                    if (!m_bleInfoStatus.isReadSystemId()) {
                        m_bleInfoStatus.setReadSystemId(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 8) {
                    if (!m_bleInfoStatus.isReadModel()) {
                        m_bleInfoStatus.setReadModel(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 9) {
                    if (!m_bleInfoStatus.isReadSerial()) {
                        m_bleInfoStatus.setReadSerial(true);
                        sendBaseInfoCmd();
                    }
                } else if (i == 10) {
                    if (!m_bleInfoStatus.isReadManufacturer()) {
                        m_bleInfoStatus.setReadManufacturer(true);
                        sendBaseInfoCmd();
                    }
                }
            }
        };
        // java.util.Timer runs the task on its own background thread, so the next request may be
        // issued from that thread; a new Timer is created for each request.
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    /**
     * Returns how many of the eleven flags are set, 0 to 11; the order of checks differs from the
     * switch order, but only the total is used.
     */
    private int getCmdOKNumber(OBKBleInfoStatus obkBleInfoStatus) {
        int number = 0;
        if (obkBleInfoStatus.isReadBattery()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isReadFirmVersion()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isReadHardVersion()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isReadSoftVersion()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isReadSystemId()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isReadModel()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isReadSerial()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isReadManufacturer()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isGetCmdVersion()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isGetCmdMac()) {
            number = number + 1;
        }
        if (obkBleInfoStatus.isGetCmdCustomer()) {
            number = number + 1;
        }
        return number;
    }

}
