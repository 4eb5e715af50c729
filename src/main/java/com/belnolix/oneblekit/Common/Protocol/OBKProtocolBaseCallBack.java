package com.belnolix.oneblekit.Common.Protocol;

import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;

/**
 * Protocol回调接口
 * 1.蓝牙数据写入需回调服务层写入数据。
 * 2.协议层需要给接口回传建立连接的结果状态。
 * 3.协议层广播接口数据给服务层回调。
 */
public interface OBKProtocolBaseCallBack {

    /**
     * 通过ble写入数据接口
     * @param value 写入的数据
     * @param uuid 对应的uuid
     * @param write 是否为写出事务型
     * @param size 写入大小
     */
    void writeCmdData(byte[] value, String uuid, boolean write, int size, OBKProtocolBase protocolBase);

    /**
     * 最大可传大小
     * @param maxLength m
     * @param protocolBase d
     */
    void setMaxMtu(int maxLength, OBKProtocolBase protocolBase);

    /**
     * 初始化完成
     * @param type t
     * @param protocolBase p
     */
    void synchronizationStatus(OBKBleDeviceStatus type, OBKProtocolBase protocolBase);

    /**
     * 解析通用ble数据
     * @param obj object
     * @param oidNumber 数据标识
     * @param protocolBase p
     */
    void analyticalBleData(Object obj, int oidNumber, OBKProtocolBase protocolBase);

    /**
     * 解析公共服务数据
     * @param obj object
     * @param oidNumber 数据标识
     * @param protocolBase p
     */
    void analyticalBaseData(Object obj, int oidNumber, OBKProtocolBase protocolBase);
}
