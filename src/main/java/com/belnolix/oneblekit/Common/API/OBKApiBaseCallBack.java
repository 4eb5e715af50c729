/*
 * Callback set for BLE results: connection status, log and error reports, single-value reads, and
 * one combined OBKBleBaseInfo when a base-info run ends.
 */
package com.belnolix.oneblekit.Common.API;

import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;

/**
 * Each method also receives the OBKApiBase instance the result concerns, so one listener can serve
 * several devices.
 */
public interface OBKApiBaseCallBack {
    //连接蓝牙的状态回调
    void bleConnectStatus(OBKBleDeviceStatus deviceStatus, OBKApiBase apiBase);

    //连接蓝牙的过程回调
    void bleConnectLog(String hexValue, OBKApiBase apiBase);

    //蓝牙连接错误回调
    void bleConnectError(String errorString, OBKApiBase apiBase);

    //版本信息回调
    void bleVersion(Object Value, OBKApiBase apiBase);

    //MAC地址回调
    void bleMacAddress(Object Value, OBKApiBase apiBase);

    //OTA客户名称回调
    void bleOtaCustomerName(String customerName, OBKApiBase apiBase);

    //设备的总体信息，当所有信息获取完毕后返回
    void deviceBaseInfo(OBKBleBaseInfo deviceBaseInfo, OBKApiBase apiBase);

    //读取设备当前电池电量
    void deviceBattery(int deviceBattery, OBKApiBase apiBase);

    //读取设备固件版本
    void deviceFirmware(String deviceFirmware, OBKApiBase apiBase);

    //读取设备当前硬件版本
    void deviceHardware(String deviceHardware, OBKApiBase apiBase);

    //读取设备当前软件版本
    void deviceSoftware(String deviceSoftware, OBKApiBase apiBase);

    //读取设备SystemID数据
    void deviceSystemData(byte[] deviceSystemData, OBKApiBase apiBase);

    //读取设备当前Model信息
    void deviceModelString(String deviceModelString, OBKApiBase apiBase);

    //读取设备当前序列号
    void deviceSerialNumber(String deviceSerialNumber, OBKApiBase apiBase);

    //读取设备当前制造信息
    void deviceManufacturerName(String deviceManufacturerName, OBKApiBase apiBase);

}
