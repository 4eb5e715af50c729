package cn.cydavex.blackbirdinternational.module.device.helper.fast;

import android.bluetooth.BluetoothGatt;

import cn.cydavex.blackbirdinternational.module.device.bean.DeviceConnect;
import cn.cydavex.blackbirdinternational.module.device.helper.BLKBlueToothCadenceInfo;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;

/**
 * Callbacks for the fastble connection flow and the sensor readings it decodes.
 */
public interface DeviceBleListener {
    /**
     * 连接成功
     * @param deviceConnect
     * @param bleDevice
     * @param gatt
     * @param status
     */
    void onConnectSuccess(DeviceConnect deviceConnect, BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * 连接失败
     * @param deviceConnect
     * @param bleDevice
     * @param exception
     */
    void onConnectFail(DeviceConnect deviceConnect, BleDevice bleDevice, BleException exception);

    /**
     * 断开连接
     * @param deviceConnect
     * @param bleDevice
     * @param gatt
     * @param status
     */
    void onBleDisConnect(DeviceConnect deviceConnect, BleDevice bleDevice, BluetoothGatt gatt, int status);
    /**
     * Reports whether enabling notifications finished successfully.
     */
    void onNotifyFinish(boolean isSuccess);
    /**
     * 重连结束
     * @param isSuccess
     * @param isAllConnect
     * @param pairDevices 重连成功或者失败的设备
     */
    void onReConnectFinish(boolean isSuccess, boolean isAllConnect, ArrayList<DeviceConnect> pairDevices);

    /**
     * 连接结束
     * @param isAllSuccess
     * @param pairDevices
     */
    void onConnectFinish(boolean isAllSuccess, ArrayList<DeviceConnect> pairDevices);
    /**
     * 实时速度
     * @param deviceAddress
     * @param info1
     */
    void speedUpdate(String deviceAddress, BLKBlueToothCadenceInfo info1);

    /**
     * 踏频
     * @param deviceAddress
     * @param info
     */
    void cadenceUpdate(String deviceAddress, BLKBlueToothCadenceInfo info);
    /**
     * 功率更新
     */
    public void powerRateUpdate(int power);
    /**
     * 心率
     */
    public void heartRateUpdate(String deviceAddress, int newHeartRate);
}
