/*
 * Connects and reads Bluetooth LE fitness sensors of device types 1 to 5 (heart rate, cadence,
 * speed, combined speed and cadence, power) through the BleManager singleton and reports results
 * to a DeviceBleListener. Three chains walk a device list one entry per step. Each keeps its
 * cursor in fields and posts its next step on a main-looper handler. connectDevices connects and
 * enables notify, reConnectTimer with reConnectDevice retries unconnected entries after a growing
 * delay, and notifyDevices re-enables notify on linked devices. Each chain re-enters from BLE
 * callbacks and reports once its cursor passes the last entry.
 */
package cn.cydavex.blackbirdinternational.module.device.helper.fast;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cydavex.blackbirdinternational.module.device.bean.DeviceConnect;
import cn.cydavex.blackbirdinternational.module.device.helper.BLKBlueToothCadenceData;
import cn.cydavex.blackbirdinternational.module.device.helper.BLKBlueToothCadenceInfo;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceBleHelper {

    private static final String TAG = "DeviceBleHelper";

    /**
     * Receives every result. onDestroy sets it to null, and every call site in this class checks
     * for null first, so callbacks that arrive after destruction reach no listener.
     */
    private DeviceBleListener deviceBleListener;

    /**
     * Main device list for the first connection pass. It is taken from the first non-empty list
     * given to connectDevices and then kept: later calls reuse it even when they pass another
     * list, until onDestroy clears it and sets it to null. The reconnect and notify paths mirror
     * status back into it by MAC.
     */
    private ArrayList<DeviceConnect> deviceConnects;

    //上次运行到的连接MAC对象
    private DeviceConnect lastDeviceConnect;
    //目前正在连接的MAC对象
    private DeviceConnect deviceConnect;

    // 定义心率
    private BluetoothGattCharacteristic heartCharacteristic;
    // 定义踏频
    private BluetoothGattCharacteristic cadenceCharacteristic;
    // 定义速度
    private BluetoothGattCharacteristic speedCharacteristic;
    // 定义速度和踏频二合一
    private BluetoothGattCharacteristic speedCadenceCharacteristic;
    // 定义功率
    private BluetoothGattCharacteristic powerCharacteristic;
    //上次运行到的通知MAC对象
    private DeviceConnect lastDeviceNotify;
    //目前正在通知的MAC对象
    private DeviceConnect deviceNotify;

    /**
     * Raw cadence from the previous calcCadenceInfo call. It is one value shared by every cadence
     * source and is used to fill in a single zero reading.
     */
    private long lastCadence = 0;
    // 轮径（毫米）
    private int circumference = 2010;

    /**
     * Previous decoded sample for type 2 and type 4 devices. The two types share this one slot,
     * and calcCadenceInfo needs it as the baseline for its counter differences.
     */
    private BLKBlueToothCadenceData lastCadenceDeviceInfo;
    /**
     * Previous decoded sample for type 3 devices. It is null until the first notification, so the
     * first speed sample only becomes the baseline and produces no update.
     */
    private BLKBlueToothCadenceData lastSpeedDeviceInfo;
    /**
     * Fallback name for the heart-rate decode decision, used only when the connected device
     * reports an empty name.
     */
    private String heartDeviceName;
    /**
     * Built on the main looper, so every delayed chain step posted through it runs on the main
     * thread. onDestroy removes all of its pending posts.
     */
    private DeviceBleHandler deviceBleHandler = new DeviceBleHandler(Looper.getMainLooper());
    /**
     * Pending reconnect timer started by reConnectTimer. It is disposed when reConnectDevice
     * starts and again in onDestroy.
     */
    private Disposable reConnectDisposable;

    // 定义是否停止重连
    private boolean cancelTimer = false;

    /**
     * True while a first connection pass runs. It is set when a pass starts at entry 0 and cleared
     * when the pass reaches its end or onDestroy runs. It refuses a new pass only when
     * activityStart is true; the chain's own re-entries pass false and are never blocked.
     */
    private boolean hasConnectTask = false;

    public DeviceBleHelper(DeviceBleListener deviceBleListener){
        this.deviceBleListener = deviceBleListener;
        LogUtil.e(TAG, "---DeviceBleHelper");
    }

    public void init() {
        BleManager.getInstance().enableLog(true);
    }

    /**
     * Wheel circumference in millimetres, used by calcCadenceInfo to turn wheel revolutions into
     * metres. The default is 2010.
     */
    public void setCircumference(int circumference) {
        this.circumference = circumference;
    }

    public void setHeartDeviceName(String deviceName) {
        this.heartDeviceName = deviceName;
    }

    /**
     * Returns 2 when BLE is supported and Bluetooth is on. It also returns 2 when the adapter's
     * enable() call returns true, which means only that the request was accepted, so the radio may
     * still be turning on. It returns -2 when enable() returns false and -1 when the phone has no
     * BLE support.
     */
    public int isBleOk() {
        if (BleManager.getInstance().isSupportBle()) {
            //蓝牙已打开
            if (BleManager.getInstance().isBlueEnable()) {
                return 2;
            } else {
                if (BleManager.getInstance().getBluetoothAdapter().enable()) {
                    return 2;
                }
                return -2;
            }
        } else {
            //不支持蓝牙
            return -1;
        }
    }
    /**
     * 开始依次连接设备
     */
    public void connectDevices(final ArrayList<DeviceConnect> deviceConnectArrayList, boolean activityStart) {
        // Null or empty input does nothing. Each call is one step of a chain: it reads the cursor
        // lastDeviceConnect and decides whether to retry the same device, move to the next one or
        // finish. It then starts a connect or a notify, and their callbacks call
        // connectNextDevice, which posts the next call with activityStart false.
        if (deviceConnectArrayList == null || deviceConnectArrayList.size() < 1){
            return;
        }
        // A fresh pass requested by a caller is refused while a pass runs. Re-entries from the
        // chain pass false and skip this check.
        if (activityStart && hasConnectTask){
            LogUtil.e(TAG, "有任务在处理");
            return;
        }
        // Only the first list is stored. Re-entries pass deviceConnects itself, so the chain
        // always walks the stored list.
        if (deviceConnects == null){
            deviceConnects = deviceConnectArrayList;
        }
        // A caller-started pass always begins again at the first entry, whatever the cursor held.
        if (activityStart){
            lastDeviceConnect = null;
        }
        // Copies the cursor's connect status, count, BleDevice and notify status into the list
        // entry with the same MAC before any decision is made, so the checks below and the final
        // report see the latest values.
        if (lastDeviceConnect != null) {
            boolean needConnectAgain = false;
            for (int i = 0; i < deviceConnects.size(); i++) {
                if (lastDeviceConnect.getDeviceMac().equals(deviceConnects.get(i).getDeviceMac())) {
                    deviceConnects.get(i).setConnectStatus(lastDeviceConnect.getConnectStatus());
                    deviceConnects.get(i).setConnectCount(lastDeviceConnect.getConnectCount());
                    deviceConnects.get(i).setBleDevice(lastDeviceConnect.getBleDevice());
                    deviceConnects.get(i).setNotifyStatus(lastDeviceConnect.getNotifyStatus());
                    // Retry rule: a device that is not connected (status 1) gets another attempt
                    // while its connectCount is below 2. deviceConnect is then left pointing at
                    // it, so it is connected again below. connectCount rises on both success and
                    // failure and is never reset in this class. Example: a first failure gives
                    // count 1 and a retry, a second failure gives count 2 and the pass moves on.
                    if (lastDeviceConnect.getConnectStatus() != 1 && lastDeviceConnect.getConnectCount() < 2){
                        needConnectAgain = true;
                    }
                    break;
                }
            }
            //有失败的继续连接
            if (needConnectAgain) {
                // 设备类型：1心率带 2踏频器 3速度器 4速度踏频二合一 5功率计
                switch (lastDeviceConnect.getDeviceType()) {
                    case 1:
                        LogUtil.e(TAG, "设备--心率带--需要再次连接\n");
                        break;
                    case 2:
                        LogUtil.e(TAG, "设备--踏频器--需要再次连接\n");
                        break;
                    case 3:
                        LogUtil.e(TAG, "设备--速度器--需要再次连接\n");
                        break;
                    case 4:
                        LogUtil.e(TAG, "设备--速度踏频二合一--需要再次连接\n");
                        break;
                    case 5:
                        LogUtil.e(TAG, "设备--功率计--需要再次连接\n");
                        break;
                }
            } else {//连接下一个设备
                // Advances by finding the cursor's index and moving both cursors to the following
                // entry. When the cursor is the last entry, or its MAC is no longer in the list,
                // findNext stays false and the pass ends.
                boolean findNext = false;
                int size = deviceConnects.size();
                for (int i = 0; i < size; i++) {
                    if (lastDeviceConnect.getDeviceMac().equals(deviceConnects.get(i).getDeviceMac())) {
                        if(i + 1 < size) {
                            int nextPos = i + 1;
                            lastDeviceConnect = deviceConnect = deviceConnects.get(nextPos);
                            findNext = true;
                        }
                        break;
                    }
                }
                // End of pass. deviceConnect becomes null, so the code below only logs and the
                // chain stops until a caller starts it again.
                if (!findNext) {
                    deviceConnect = null;
                    hasConnectTask = false;
                    // The first argument reports whether every entry is connected. Example: three
                    // entries with one failure report false together with the two connected
                    // entries.
                    boolean connectSuccess = true;
                    ArrayList<DeviceConnect> deviceConnectList = new ArrayList<>();
                    for (DeviceConnect d : deviceConnects) {
                        if (d.getConnectStatus() == 1) {
                            deviceConnectList.add(d);
                        } else {
                            connectSuccess = false;
                        }
                    }
                    if (deviceBleListener != null)
                        deviceBleListener.onConnectFinish(connectSuccess, deviceConnectList);
                }
            }
        } else {
            // First step of a pass: mark the task as running and point both cursors at entry 0.
            hasConnectTask = true;
            lastDeviceConnect = deviceConnect = deviceConnects.get(0);
        }

        // deviceConnect now holds the device to work on: the same device for a retry, the next
        // entry, or entry 0.
        if (deviceConnect != null) {
            String mac = deviceConnect.getDeviceMac();
            switch (deviceConnect.getDeviceType()) {
                case 1:
                    LogUtil.e(TAG, "设备类型：心率带\n");
                    break;
                case 2:
                    LogUtil.e(TAG, "设备类型：踏频器\n");
                    break;
                case 4:
                    LogUtil.e(TAG, "设备类型：速度踏频二合一设备\n");
                    break;
                case 3:
                    LogUtil.e(TAG, "设备类型：速度器\n");
                    break;
                case 5:
                    LogUtil.e(TAG, "设备类型：功率计\n");
                    break;
            }
            LogUtil.e(TAG, "设备MAC：" + deviceConnect.getDeviceMac() + "\n");
            // An existing link skips the connect step and goes straight to enabling notifications,
            // whose callbacks advance the chain.
            if (BleManager.getInstance().isConnected(deviceConnect.getDeviceMac())) {//如果已经连接，则直接开启通知
                LogUtil.e(TAG, "已经连接啦");
                lastDeviceConnect.setConnectStatus(1);
                if(lastDeviceConnect != null) {
                    notifyConnectDevice(lastDeviceConnect);
                }
            } else {//未连接，先连接，然后开启通知
                // The connect is asynchronous. The fail callback advances the chain directly, and
                // the success callback advances it through the notify step. The disconnect
                // callback may fire long after the chain has moved on.
                BleManager.getInstance().connect(mac, new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                        // Status 3 marks the device as connecting until a fail or success callback
                        // replaces it.
                        lastDeviceConnect.setConnectStatus(3);
                        switch (lastDeviceConnect.getDeviceType()) {
                            case 1:
                                LogUtil.e(TAG, "开始连接--心率带\n");
                                break;
                            case 2:
                                LogUtil.e(TAG, "开始连接--踏频器\n");
                                break;
                            case 3:
                                LogUtil.e(TAG, "开始连接--速度器\n");
                                break;
                            case 4:
                                LogUtil.e(TAG, "开始连接--速度踏频二合一设备\n");
                                break;
                            case 5:
                                LogUtil.e(TAG, "开始连接--功率计\n");
                                break;
                        }
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        if(lastDeviceConnect != null) {
                            // A failed attempt raises connectCount and sets status 2. The re-entry
                            // after 100 ms then applies the retry rule, so the same device may be
                            // tried once more before the pass moves on.
                            int count = lastDeviceConnect.getConnectCount();
                            lastDeviceConnect.setConnectCount(++count);
                            lastDeviceConnect.setConnectStatus(2);
                            lastDeviceConnect.setBleDevice(bleDevice);
                            switch (lastDeviceConnect.getDeviceType()) {
                                case 1:
                                    LogUtil.e(TAG, "连接失败--心率带\n");
                                    break;
                                case 2:
                                    LogUtil.e(TAG, "连接失败--踏频器\n");
                                    break;
                                case 3:
                                    LogUtil.e(TAG, "连接失败--速度器\n");
                                    break;
                                case 4:
                                    LogUtil.e(TAG, "连接失败--速度踏频二合一设备\n");
                                    break;
                                case 5:
                                    LogUtil.e(TAG, "连接失败--功率计\n");
                                    break;
                            }
                        }
                        if (deviceBleListener != null)
                            deviceBleListener.onConnectFail(lastDeviceConnect, bleDevice, exception);
                        connectNextDevice(100);
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // Success sets status 1 and also counts as an attempt. It then enables
                        // notifications, and the chain continues from the notify callbacks rather
                        // than from here.
                        if(lastDeviceConnect != null) {
                            int count = lastDeviceConnect.getConnectCount();
                            lastDeviceConnect.setConnectCount(++count);
                            lastDeviceConnect.setConnectStatus(1);
                            lastDeviceConnect.setBleDevice(bleDevice);
                            switch (lastDeviceConnect.getDeviceType()) {
                                case 1:
                                    LogUtil.e(TAG, "连接成功--心率带\n");
                                    break;
                                case 2:
                                    LogUtil.e(TAG, "连接成功--踏频器\n");
                                    break;
                                case 3:
                                    LogUtil.e(TAG, "连接成功--速度器\n");
                                    break;
                                case 4:
                                    LogUtil.e(TAG, "连接成功--速度踏频二合一设备\n");
                                    break;
                                case 5:
                                    LogUtil.e(TAG, "连接成功--功率计\n");
                                    break;
                            }
                        }
                        if (deviceBleListener != null)
                            deviceBleListener.onConnectSuccess(lastDeviceConnect, bleDevice, gatt, status);
                        if (lastDeviceConnect != null) notifyConnectDevice(lastDeviceConnect);
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // Only a passive disconnect updates the main list and reaches the
                        // listener. A disconnect reported as active is only logged.
                        if (isActiveDisConnected) {
                            LogUtil.e(TAG, "主动断开连接了--" + bleDevice.getMac());
                        } else {
                            LogUtil.e(TAG, "蓝牙设备断开了连接--" + bleDevice.getMac());
                            onDisConnectedDevice(bleDevice, gatt, status);
                        }
                    }
                });
            }
        } else {
            LogUtil.e(TAG, "deviceConnect == null");
        }
    }
    /**
     * 连接下一个设备
     */
    private void connectNextDevice(int time) {
        // Re-enters connectDevices on the main thread after the given delay with activityStart
        // false, so the cursor logic picks the next step. Nothing is posted if the handler is
        // null.
        if (deviceBleHandler != null) {
            deviceBleHandler.postDelayed(() -> {
                connectDevices(deviceConnects, false);
            }, time);
        }
    }

    /**
     * 开启指定设备的通知
     */
    private synchronized void notifyConnectDevice(DeviceConnect notifyDevice) {
        // Dispatches on device type 1 to 5. A null device moves straight to the next step. A type
        // outside that range starts nothing, and nothing here posts a further step for it.
        if (notifyDevice != null) {
            switch (notifyDevice.getDeviceType()) {
                case 1:
                    notifyCurrentHeart(notifyDevice);
                    break;
                case 2:
                    notifyCurrentCadence(notifyDevice);
                    break;
                case 3:
                    notifyCurrentSpeed(notifyDevice);
                    break;
                case 4:
                    notifyCurrentSpeedCadence(notifyDevice);
                    break;
                case 5:
                    notifyCurrentPower(notifyDevice);
                    break;
            }
        } else {
            connectNextDevice(500);
        }
    }

    /**
     * 开启连接好的心率带通知
     */
    private synchronized void notifyCurrentHeart(final DeviceConnect notifyDevice) {
        // Scans every service for the 2a37 characteristic and keeps the last match in
        // heartCharacteristic, which the data callback reads later. Notify is requested on the
        // 180d service whether or not the scan found anything. Both notify outcomes advance the
        // chain.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a37-0000-1000-8000-00805f9b34fb")) {
                        heartCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "0000180d-0000-1000-8000-00805f9b34fb",
                    "00002a37-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            notifySuccessAfterConnect(notifyDevice);
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            notifyFailAfterConnect(notifyDevice);
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            // The data array is ignored. The value is read from the stored
                            // heartCharacteristic.
                            onHeartCharacteristicChanged(notifyDevice);
                        }
                    });
        } else {
            connectNextDevice(500);
        }
    }

    /**
     * 开启连接好的踏频通知
     */
    private synchronized void notifyCurrentCadence(final DeviceConnect notifyDevice) {
        // Same scan as the heart case but for 2a5b, the characteristic that the cadence, speed and
        // combined methods all look for. A device that is not connected moves the pass on after
        // 500 ms.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            BluetoothGattService service = null;
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService gattService : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gattService);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        cadenceCharacteristic = characteristic;
                        service = gattService;
                    }
                }
            }
            // Notify is only requested when the characteristic was found. Otherwise the pass moves
            // on to the next device.
            if (service != null) {
                BleManager.getInstance().notify(
                        notifyDevice.getBleDevice(),
                        "00001816-0000-1000-8000-00805f9b34fb",
                        "00002a5b-0000-1000-8000-00805f9b34fb",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                notifySuccessAfterConnect(notifyDevice);
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                notifyFailAfterConnect(notifyDevice);
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                // cadenceCharacteristic is one field shared by all type 2 devices,
                                // so the characteristic from the most recent scan is the one
                                // handed to the decoder.
                                if (cadenceCharacteristic != null) {
                                    onCadenceCharacteristicChanged(cadenceCharacteristic, 2, notifyDevice);
                                }
                            }
                        });
            } else {
                connectNextDevice(500);
            }
        } else {
            connectNextDevice(500);
        }
    }

    /**
     * 开启连接好的速度通知
     */
    private synchronized void notifyCurrentSpeed(final DeviceConnect notifyDevice) {
        // Works like the cadence method but stores the match in speedCharacteristic and decodes as
        // type 3, so speed samples keep their own previous-sample slot.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            BluetoothGattService service = null;
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService gattService : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gattService);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        speedCharacteristic = characteristic;
                        service = gattService;
                    }
                }
            }
            if (service != null) {
                BleManager.getInstance().notify(
                        notifyDevice.getBleDevice(),
                        "00001816-0000-1000-8000-00805f9b34fb",
                        "00002a5b-0000-1000-8000-00805f9b34fb",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                notifySuccessAfterConnect(notifyDevice);
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                notifyFailAfterConnect(notifyDevice);
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                if (speedCharacteristic != null) {
                                    onCadenceCharacteristicChanged(speedCharacteristic, 3, notifyDevice);
                                }
                            }
                        });
            } else {
                connectNextDevice(500);
            }
        } else {
            connectNextDevice(500);
        }
    }

    /**
     * 开启连接好的速度踏频二合一通知
     */
    private synchronized void notifyCurrentSpeedCadence(final DeviceConnect notifyDevice) {
        // Unlike the cadence and speed methods, notify is requested even when no 2a5b
        // characteristic was found. Decoding then waits until speedCadenceCharacteristic is
        // non-null.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        speedCadenceCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "00001816-0000-1000-8000-00805f9b34fb",
                    "00002a5b-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            notifySuccessAfterConnect(notifyDevice);
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            notifyFailAfterConnect(notifyDevice);
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            if (speedCadenceCharacteristic != null) {
                                onCadenceCharacteristicChanged(speedCadenceCharacteristic, 4, notifyDevice);
                            }
                        }
                    });
        } else {
            connectNextDevice(500);
        }
    }

    /**
     * 开启连接好的功率通知
     */
    private synchronized void notifyCurrentPower(final DeviceConnect notifyDevice) {
        // Scans for 2a63 and requests notify on the 1818 service regardless of the scan result.
        // The data callback passes the raw bytes on, and they are parsed only once
        // powerCharacteristic has been set.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a63-0000-1000-8000-00805f9b34fb")) {
                        powerCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "00001818-0000-1000-8000-00805f9b34fb",
                    "00002a63-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            notifySuccessAfterConnect(notifyDevice);
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            notifyFailAfterConnect(notifyDevice);
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            onPowerCharacteristicChanged(data);
                        }
                    });
        } else {
            connectNextDevice(500);
        }
    }

    /**
     * Records notify success only when the callback belongs to the device the cursor still points
     * at, matched by MAC. A late callback therefore cannot mark another device. The chain then
     * advances after 500 ms.
     */
    private void notifySuccessAfterConnect(DeviceConnect notifyDevice) {
        if (lastDeviceConnect != null && notifyDevice != null && lastDeviceConnect.getDeviceMac().equals(notifyDevice.getDeviceMac())) {
            lastDeviceConnect.setNotifyStatus(1);
        }
        connectNextDevice(500);
    }

    /**
     * Failure is recorded as notify status -1 under the same MAC check. The pass still moves on,
     * because the cursor logic retries only connects, not notify.
     */
    private void notifyFailAfterConnect(DeviceConnect notifyDevice) {
        if (lastDeviceConnect != null && notifyDevice != null && lastDeviceConnect.getDeviceMac().equals(notifyDevice.getDeviceMac())) {
            lastDeviceConnect.setNotifyStatus(-1);
        }
        connectNextDevice(500);
    }

    /**
     * Schedules one reconnect pass over every entry of deviceConnects that is not connected. It
     * returns at once after setCancelTimer(true) or onDestroy. It requires deviceConnects to have
     * been set by connectDevices.
     */
    public synchronized void reConnectTimer(){
        if (cancelTimer){
            return;
        }
        List<DeviceConnect> deviceReConnects = new ArrayList<>();
        for (DeviceConnect d : deviceConnects) {
            if (d.getConnectStatus() != 1) {
                deviceReConnects.add(d);
            }
        }
        if (deviceReConnects.size() > 0) {
            // The delay is 20 seconds times the smallest reConnectCount among those entries.
            // Example: counts 3 and 5 give 60 s, logged as 1.0 minutes. A count of 0, set after a
            // passive disconnect, gives an immediate pass. Each failed reconnect adds one,
            // wrapping past 15 back to 2, so the delay grows 20 s per failure up to 300 s and then
            // drops to 40 s.
            long minCount = deviceReConnects.get(0).getReConnectCount();
            for (DeviceConnect d : deviceReConnects) {
                if (minCount > d.getReConnectCount()) {
                    minCount = d.getReConnectCount();
                }
            }
            long nextStartTime = 20 * minCount;
            LogUtil.e(TAG, PublicUtils.doubleRound(nextStartTime / 60.0, 2) + "分钟后连接");
            // The timer fires on the main thread and starts a fresh reconnect pass over this
            // snapshot list. reConnectDevice disposes the timer as soon as it is entered.
            reConnectDisposable = Observable.timer(nextStartTime, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(aLong -> {
                reConnectDevice(deviceReConnects, true);
            });
        }else{
            LogUtil.e(TAG, "重连的集合是空的");
        }
    }
    /**
     * 开始依次重新连接设备
     */
    private synchronized void reConnectDevice(final List<DeviceConnect> deviceConnectArrayList, boolean activityStart) {
        // Disposing first cancels a timer that is still pending. The cancel check then stops the
        // chain at whichever step runs after setCancelTimer(true) or onDestroy.
        dispose();
        if (cancelTimer){
            return;
        }
        // As in connectDevices, activityStart true restarts from entry 0. Unlike connectDevices,
        // this chain never retries a device: every step advances one entry.
        if (activityStart)lastDeviceConnect = null;
        // This count is only logged and does not steer the pass.
        int needReConnectDevice = 0;
        for (DeviceConnect d : deviceConnectArrayList) {
            if (d.getConnectStatus() != 1) {
                needReConnectDevice++;
            }
        }
        LogUtil.e(TAG, "需要重连的设备数量：" + needReConnectDevice);

        // Copies the cursor's state into its entry, then takes the following entry. If the MAC is
        // not found, i ends at size, so nextPos is past the end and the pass finishes.
        if (lastDeviceConnect != null) {
            int size = deviceConnectArrayList.size();
            int i = 0;
            for (; i < size; i++) {
                if (lastDeviceConnect.getDeviceMac().equals(deviceConnectArrayList.get(i).getDeviceMac())) {
                    deviceConnectArrayList.get(i).setConnectStatus(lastDeviceConnect.getConnectStatus());
                    deviceConnectArrayList.get(i).setReConnectCount(lastDeviceConnect.getReConnectCount());
                    deviceConnectArrayList.get(i).setBleDevice(lastDeviceConnect.getBleDevice());
                    deviceConnectArrayList.get(i).setNotifyStatus(lastDeviceConnect.getNotifyStatus());
                    break;
                }
            }
            int nextPos = i + 1;
            if (nextPos < size) {
                lastDeviceConnect = deviceConnect = deviceConnectArrayList.get(nextPos);
            } else {
                // End of pass. The listener gets whether all entries are connected, whether at
                // least one is, and the connected entries. With deviceConnect null nothing below
                // runs, so the chain stops.
                deviceConnect = null;
                //判断是否有设备连接上
                boolean hasConnectedDevice = false;
                ArrayList<DeviceConnect> deviceConnectList = new ArrayList<>();
                boolean allConnected = true;
                for (DeviceConnect d : deviceConnectArrayList) {
                    if (d.getConnectStatus() == 1) {
                        deviceConnectList.add(d);
                        if(!hasConnectedDevice) hasConnectedDevice = true;
                    } else {
                        allConnected = false;
                    }
                }
                if (deviceBleListener != null)
                    deviceBleListener.onReConnectFinish(allConnected, hasConnectedDevice, deviceConnectList);
            }
        } else {
            // Entry 0 must exist. reConnectTimer only schedules a pass for a non-empty list.
            lastDeviceConnect = deviceConnect = deviceConnectArrayList.get(0);
        }

        if (deviceConnect != null) {
            String mac = deviceConnect.getDeviceMac();
            switch (deviceConnect.getDeviceType()) {
                case 1:
                    LogUtil.e(TAG, "设备类型：心率带\n");
                    break;
                case 2:
                    LogUtil.e(TAG, "设备类型：踏频器\n");
                    break;
                case 4:
                    LogUtil.e(TAG, "设备类型：速度踏频二合一设备\n");
                    break;
                case 3:
                    LogUtil.e(TAG, "设备类型：速度器\n");
                    break;
                case 5:
                    LogUtil.e(TAG, "设备类型：功率计\n");
                    break;
            }
            LogUtil.e(TAG, "设备MAC：" + deviceConnect.getDeviceMac() + "\n");
            // A device that is already linked is marked connected and gets notify enabled. The
            // notify callbacks then advance the chain through reConnectNextDevice.
            if (BleManager.getInstance().isConnected(deviceConnect.getDeviceMac())) {//如果已经连接，则直接开启通知
                LogUtil.e(TAG, "已经连接啦");
                if(lastDeviceConnect != null)
                lastDeviceConnect.setConnectStatus(1);
                if(lastDeviceConnect != null)
                notifyReConnectDevice(deviceConnectArrayList, lastDeviceConnect);
            } else {//未连接，先连接，然后开启通知
                BleManager.getInstance().connect(mac, new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                        if(lastDeviceConnect != null) {
                            lastDeviceConnect.setConnectStatus(3);
                            switch (lastDeviceConnect.getDeviceType()) {
                                case 1:
                                    LogUtil.e(TAG, "开始连接--心率带\n");
                                    break;
                                case 2:
                                    LogUtil.e(TAG, "开始连接--踏频器\n");
                                    break;
                                case 3:
                                    LogUtil.e(TAG, "开始连接--速度器\n");
                                    break;
                                case 4:
                                    LogUtil.e(TAG, "开始连接--速度踏频二合一设备\n");
                                    break;
                                case 5:
                                    LogUtil.e(TAG, "开始连接--功率计\n");
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        // A failed reconnect raises reConnectCount by one, wrapping any result
                        // above 15 back to 2; for example 3 becomes 4 and 15 becomes 2. This count
                        // sets the next timer delay. notifyReConnectDevice is then called, and
                        // because the device is not connected, that method's not-connected branch
                        // is what advances the chain.
                        if(lastDeviceConnect != null) {
                            int count = lastDeviceConnect.getReConnectCount();
                            int connectCount = count + 1;
                            if (connectCount > 15) connectCount = 2;
                            switch (lastDeviceConnect.getDeviceType()) {
                                case 1:
                                    LogUtil.e(TAG, "连接失败--心率带\n");
                                    break;
                                case 2:
                                    LogUtil.e(TAG, "连接失败--踏频器\n");
                                    break;
                                case 3:
                                    LogUtil.e(TAG, "连接失败--速度器\n");
                                    break;
                                case 4:
                                    LogUtil.e(TAG, "连接失败--速度踏频二合一设备\n");
                                    break;
                                case 5:
                                    LogUtil.e(TAG, "连接失败--功率计\n");
                                    break;
                            }
                            updateDeviceConnects(2, connectCount, bleDevice);
                            if(lastDeviceConnect != null)
                            notifyReConnectDevice(deviceConnectArrayList, lastDeviceConnect);
                        }
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // Success sets status 1 and resets reConnectCount to 2 on the cursor and
                        // on the matching main-list entry. No notify is opened on this path; the
                        // chain moves to the next entry after 500 ms.
                        updateDeviceConnects(1, 2, bleDevice);
                        if(lastDeviceConnect != null) {
                            switch (lastDeviceConnect.getDeviceType()) {
                                case 1:
                                    LogUtil.e(TAG, "连接成功--心率带\n");
                                    break;
                                case 2:
                                    LogUtil.e(TAG, "连接成功--踏频器\n");
                                    break;
                                case 3:
                                    LogUtil.e(TAG, "连接成功--速度器\n");
                                    break;
                                case 4:
                                    LogUtil.e(TAG, "连接成功--速度踏频二合一设备\n");
                                    break;
                                case 5:
                                    LogUtil.e(TAG, "连接成功--功率计\n");
                                    break;
                            }
                        }
                        if (deviceBleListener != null)
                            deviceBleListener.onConnectSuccess(lastDeviceConnect, bleDevice, gatt, status);
                        deviceBleHandler.postDelayed(() -> reConnectDevice(deviceConnectArrayList, false), 500);
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        if (isActiveDisConnected) {
                            LogUtil.e(TAG, "主动断开连接了--" + bleDevice.getMac());
                        } else {
                            LogUtil.e(TAG, "蓝牙设备断开了连接--" + bleDevice.getMac());
                            // As in the first pass, only a passive disconnect resets the main-list
                            // entry and reaches the listener.
                            onDisConnectedDevice(bleDevice, gatt, status);
                        }
                    }
                });
            }
        }
    }

    /**
     * 开启指定设备的通知
     */
    private void notifyReConnectDevice(List<DeviceConnect> deviceConnectArrayList, DeviceConnect notifyDevice) {
        // Dispatches on type 1 to 5, and a null device moves straight to the next entry. A type
        // outside 1 to 5 starts nothing and posts no further step.
        if (notifyDevice != null) {
            switch (notifyDevice.getDeviceType()) {
                case 1:
                    //开启连接好的心率带通知
                    notifyReConnectHeart(deviceConnectArrayList, notifyDevice);
                    break;
                case 2:
                    //开启连接好的踏频通知
                    notifyReConnectCadence(deviceConnectArrayList, notifyDevice);
                    break;
                case 3:
                    //开启连接好的速度通知
                    notifyReConnectSpeed(deviceConnectArrayList, notifyDevice);
                    break;
                case 4:
                    //开启连接好的速度踏频二合一通知
                    notifyReConnectSpeedCadence(deviceConnectArrayList, notifyDevice);
                    break;
                case 5:
                    //开启连接好的功率通知
                    notifyReConnectPower(deviceConnectArrayList, notifyDevice);
                    break;
            }
        } else {
            reConnectNextDevice(deviceConnectArrayList);
        }
    }

    /**
     * 开启连接好的心率带重连通知
     */
    private synchronized void notifyReConnectHeart(final List<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Same characteristic scan and notify request as the first-pass heart method. Only the
        // follow-up differs: it goes through the reconnect helpers on the same list.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a37-0000-1000-8000-00805f9b34fb")) {
                        heartCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "0000180d-0000-1000-8000-00805f9b34fb",
                    "00002a37-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            notifySuccessAfterReConnect(deviceConnectArrayList, notifyDevice);
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            notifyFailAfterReConnect(deviceConnectArrayList, notifyDevice);
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            onHeartCharacteristicChanged(notifyDevice);
                        }
                    });
        } else {
            reConnectNextDevice(deviceConnectArrayList);
        }
    }

    /**
     * 开启连接好的踏频重连通知
     */
    private synchronized void notifyReConnectCadence(final List<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Skips notify and moves on when no 2a5b characteristic is found, as the first-pass
        // cadence method does.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            BluetoothGattService service = null;
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService gattService : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gattService);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        cadenceCharacteristic = characteristic;
                        service = gattService;
                    }
                }
            }
            if (service != null) {
                BleManager.getInstance().notify(
                        notifyDevice.getBleDevice(),
                        "00001816-0000-1000-8000-00805f9b34fb",
                        "00002a5b-0000-1000-8000-00805f9b34fb",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                notifySuccessAfterReConnect(deviceConnectArrayList, notifyDevice);
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                notifyFailAfterReConnect(deviceConnectArrayList, notifyDevice);
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                if (cadenceCharacteristic != null) {
                                    onCadenceCharacteristicChanged(cadenceCharacteristic, 2, notifyDevice);
                                }
                            }
                        });
            } else {
                reConnectNextDevice(deviceConnectArrayList);
            }
        } else {
            reConnectNextDevice(deviceConnectArrayList);
        }
    }

    /**
     * 开启连接好的速度重连通知
     */
    private synchronized void notifyReConnectSpeed(final List<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Reconnect form of the speed method. It shares speedCharacteristic with the first pass,
        // so whichever scan ran last decides what is decoded.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            BluetoothGattService service = null;
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService gattService : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gattService);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        speedCharacteristic = characteristic;
                        service = gattService;
                    }
                }
            }
            if (service != null) {
                BleManager.getInstance().notify(
                        notifyDevice.getBleDevice(),
                        "00001816-0000-1000-8000-00805f9b34fb",
                        "00002a5b-0000-1000-8000-00805f9b34fb",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                notifySuccessAfterReConnect(deviceConnectArrayList, notifyDevice);
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                notifyFailAfterReConnect(deviceConnectArrayList, notifyDevice);
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                if (speedCharacteristic != null) {
                                    onCadenceCharacteristicChanged(speedCharacteristic, 3, notifyDevice);
                                }
                            }
                        });
            } else {
                reConnectNextDevice(deviceConnectArrayList);
            }
        } else {
            reConnectNextDevice(deviceConnectArrayList);
        }
    }

    /**
     * 开启连接好的速度踏频重连二合一通知
     */
    private synchronized void notifyReConnectSpeedCadence(final List<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Reconnect form of the combined method. Notify is requested even when the scan found
        // nothing.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        speedCadenceCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "00001816-0000-1000-8000-00805f9b34fb",
                    "00002a5b-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            notifySuccessAfterReConnect(deviceConnectArrayList, notifyDevice);
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            notifyFailAfterReConnect(deviceConnectArrayList, notifyDevice);
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            if (speedCadenceCharacteristic != null) {
                                onCadenceCharacteristicChanged(speedCadenceCharacteristic, 4, notifyDevice);
                            }
                        }
                    });
        } else {
            reConnectNextDevice(deviceConnectArrayList);
        }
    }

    /**
     * 开启连接好的功率重连通知
     */
    private synchronized void notifyReConnectPower(final List<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Reconnect form of the power method. Both notify outcomes go to the reconnect helpers,
        // which post the next step after 500 ms.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a63-0000-1000-8000-00805f9b34fb")) {
                        powerCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "00001818-0000-1000-8000-00805f9b34fb",
                    "00002a63-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            notifySuccessAfterReConnect(deviceConnectArrayList, notifyDevice);
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            notifyFailAfterReConnect(deviceConnectArrayList, notifyDevice);
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            onPowerCharacteristicChanged(data);
                        }
                    });
        } else {
            reConnectNextDevice(deviceConnectArrayList);
        }
    }

    /**
     * Records the notify result on the cursor, mirrors it into the main list by MAC, then posts
     * the next reconnect step after 500 ms.
     */
    private void notifySuccessAfterReConnect(List<DeviceConnect> deviceConnectArrayList, DeviceConnect notifyDevice) {
        if (lastDeviceConnect != null && notifyDevice != null && lastDeviceConnect.getDeviceMac().equals(notifyDevice.getDeviceMac())) {
            lastDeviceConnect.setNotifyStatus(1);
        }
        updateDeviceNotifyStatus();
        reConnectNextDevice(deviceConnectArrayList);
    }

    /**
     * The failure path writes -1 and takes the same mirror-and-advance steps, so one failed notify
     * does not stop the pass.
     */
    private void notifyFailAfterReConnect(List<DeviceConnect> deviceConnectArrayList, DeviceConnect notifyDevice) {
        if (lastDeviceConnect != null && notifyDevice != null && lastDeviceConnect.getDeviceMac().equals(notifyDevice.getDeviceMac())) {
            lastDeviceConnect.setNotifyStatus(-1);
        }
        updateDeviceNotifyStatus();
        reConnectNextDevice(deviceConnectArrayList);
    }

    /**
     * Copies the cursor's notify status into every main-list entry with the same MAC, so the main
     * list shows results from the reconnect list.
     */
    private synchronized void updateDeviceNotifyStatus() {
        if (deviceConnects != null && lastDeviceConnect != null) {
            for (int i = 0; i < deviceConnects.size(); i++) {
                if (deviceConnects.get(i).getDeviceMac().equals(lastDeviceConnect.getDeviceMac())) {
                    deviceConnects.get(i).setNotifyStatus(lastDeviceConnect.getNotifyStatus());
                }
            }
        }
    }

    /**
     * 重连下一个设备
     */
    private synchronized void reConnectNextDevice(List<DeviceConnect> deviceConnectArrayList) {
        // Posts reConnectDevice with activityStart false after 500 ms on the main thread.
        // reConnectDevice checks cancelTimer, so a cancelled chain stops at that step.
        if (deviceBleHandler != null) {
            deviceBleHandler.postDelayed(() -> {
                reConnectDevice(deviceConnectArrayList, false);
            }, 500);
        }
    }

    /**
     * Cancels a pending reconnect timer, if any. The field stays set, and the isDisposed check
     * makes repeated calls do nothing further.
     */
    private void dispose(){
        if (reConnectDisposable != null && !reConnectDisposable.isDisposed()){
            reConnectDisposable.dispose();
        }
    }
    /**
     * 通知断开的设备信息
     */
    private synchronized void onDisConnectedDevice(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // This local shadows the field of the same name, and the field is left unchanged. Every
        // main-list entry with the disconnected MAC gets status 0, notify status -1, and
        // reConnectCount 0, so the next reConnectTimer delay is 0 seconds. The listener receives
        // the last matching entry and is not called when nothing matches or the list is null.
        DeviceConnect deviceConnect = null;
        if (deviceConnects != null) {
            for (int i = 0; i < deviceConnects.size(); i++) {
                if (deviceConnects.get(i).getDeviceMac().equals(bleDevice.getMac())) {
                    deviceConnects.get(i).setConnectStatus(0);
                    deviceConnects.get(i).setReConnectCount(0);
                    deviceConnects.get(i).setNotifyStatus(-1);
                    deviceConnects.get(i).setBleDevice(bleDevice);
                    deviceConnect = deviceConnects.get(i);
                }
            }
        }
        if (deviceConnect != null && deviceBleListener != null)
            deviceBleListener.onBleDisConnect(deviceConnect, bleDevice, gatt, status);
    }

    /**
     * Writes status and reConnectCount to the cursor and to every main-list entry whose MAC equals
     * the callback device's MAC, and also stores the BleDevice in those entries.
     */
    private synchronized void updateDeviceConnects(int connectStatus, int connectCount, BleDevice bleDevice) {
        if (lastDeviceConnect != null) {
            lastDeviceConnect.setConnectStatus(connectStatus);
            lastDeviceConnect.setReConnectCount(connectCount);
        }
        if (deviceConnects != null) {
            for (int i = 0; i < deviceConnects.size(); i++) {
                if (deviceConnects.get(i).getDeviceMac().equals(bleDevice.getMac())) {
                    deviceConnects.get(i).setReConnectCount(connectCount);
                    deviceConnects.get(i).setConnectStatus(connectStatus);
                    deviceConnects.get(i).setBleDevice(bleDevice);
                }
            }
        }
    }

    /**
     * 开启指定设备的通知
     */
    public synchronized void notifyDevices(ArrayList<DeviceConnect> deviceConnectArrayList, boolean first) {
        // Walks the list with its own cursor pair, separate from the connect cursors, and
        // re-enables notify on each entry whose notify status is not 1. first true restarts at
        // entry 0, which must exist. Each step posts the next one after 200 ms, either from a
        // notify callback or directly.
        if (first) lastDeviceNotify = null;
        // Copies the cursor's notify status into its entry and advances. Past the end, or when the
        // MAC is not found, it reports whether every entry has notify status 1.
        if (lastDeviceNotify != null) {
            int i = 0;
            for (; i < deviceConnectArrayList.size(); i++) {
                if (lastDeviceNotify.getDeviceMac().equals(deviceConnectArrayList.get(i).getDeviceMac())) {
                    deviceConnectArrayList.get(i).setNotifyStatus(lastDeviceNotify.getNotifyStatus());
                    break;
                }
            }
            int nextPos = i + 1;
            if (nextPos < deviceConnectArrayList.size()) {
                lastDeviceNotify = deviceNotify = deviceConnectArrayList.get(nextPos);
            } else {
                deviceNotify = null;
                //是否全部通知成功
                boolean allSuccess = true;
                for (DeviceConnect d: deviceConnectArrayList) {
                    if(d.getNotifyStatus() != 1){
                        allSuccess = false;
                    }
                }
                if(deviceBleListener != null)deviceBleListener.onNotifyFinish(allSuccess);
            }
        } else {
            lastDeviceNotify = deviceNotify = deviceConnectArrayList.get(0);
        }


        // Entries that already have notify are skipped with a 200 ms post. At the end deviceNotify
        // is null, so nothing is posted and the chain stops. A type outside 1 to 5 with notify
        // status other than 1 starts nothing and posts nothing.
        if (deviceNotify != null && deviceNotify.getNotifyStatus() != 1) {
            switch (deviceNotify.getDeviceType()) {
                case 1:
                    //开启连接好的心率带通知
                    notifyHeartDevice(deviceConnectArrayList, deviceNotify);
                    break;
                case 2:
                    //开启连接好的踏频通知
                    notifyCadenceDevice(deviceConnectArrayList, deviceNotify);
                    break;
                case 3:
                    //开启连接好的速度通知
                    notifySpeedDevice(deviceConnectArrayList, deviceNotify);
                    break;
                case 4:
                    //开启连接好的速度踏频二合一通知
                    LogUtil.e(TAG, "打开通知--速度踏频二合一设备\n");
                    notifySpeedCadenceDevice(deviceConnectArrayList, deviceNotify);
                    break;
                case 5:
                    //开启连接好的功率通知
                    notifyPowerDevice(deviceConnectArrayList, deviceNotify);
                    break;
            }
        } else {
            if (deviceNotify != null && deviceBleHandler != null) {
                deviceBleHandler.postDelayed(() -> {
                    notifyDevices(deviceConnectArrayList, false);
                }, 200);
            }
        }
    }

    /**
     * 开启连接好的心率带通知
     */
    private synchronized void notifyHeartDevice(final ArrayList<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // A device that is not connected gets no notify call, and the next step is posted after
        // 200 ms.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a37-0000-1000-8000-00805f9b34fb")) {
                        heartCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "0000180d-0000-1000-8000-00805f9b34fb",
                    "00002a37-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            // Results are stored on lastDeviceNotify. It still points at this
                            // device, because the next step is posted only from this callback.
                            if (lastDeviceNotify != null)
                                lastDeviceNotify.setNotifyStatus(1);
                            if (deviceBleHandler != null) {
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            if (lastDeviceNotify != null)
                                lastDeviceNotify.setNotifyStatus(-1);
                            if (deviceBleHandler != null) {
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            onHeartCharacteristicChanged(notifyDevice);
                        }
                    });
        } else if (deviceBleHandler != null) {
            deviceBleHandler.postDelayed(() -> {
                notifyDevices(deviceConnectArrayList, false);
            }, 200);
        }
    }

    /**
     * 开启连接好的踏频通知
     */
    private synchronized void notifyCadenceDevice(final ArrayList<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Notify-pass form of the cadence method. With no 2a5b match, or no link, it posts the
        // next step after 200 ms without requesting notify.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            BluetoothGattService service = null;
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService gattService : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gattService);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        cadenceCharacteristic = characteristic;
                        service = gattService;
                    }
                }
            }
            if (service != null) {
                BleManager.getInstance().notify(
                        notifyDevice.getBleDevice(),
                        "00001816-0000-1000-8000-00805f9b34fb",
                        "00002a5b-0000-1000-8000-00805f9b34fb",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                if (lastDeviceNotify != null)
                                    lastDeviceNotify.setNotifyStatus(1);
                                if (deviceBleHandler != null) {
                                    deviceBleHandler.postDelayed(() -> {
                                        notifyDevices(deviceConnectArrayList, false);
                                    }, 200);
                                }
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                if (lastDeviceNotify != null)
                                    lastDeviceNotify.setNotifyStatus(-1);
                                if (deviceBleHandler != null) {
                                    deviceBleHandler.postDelayed(() -> {
                                        notifyDevices(deviceConnectArrayList, false);
                                    }, 200);
                                }
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                if (cadenceCharacteristic != null) {
                                    onCadenceCharacteristicChanged(cadenceCharacteristic, 2, notifyDevice);
                                }
                            }
                        });
            } else if (deviceBleHandler != null) {
                deviceBleHandler.postDelayed(() -> {
                    notifyDevices(deviceConnectArrayList, false);
                }, 200);
            }
        } else if (deviceBleHandler != null) {
            deviceBleHandler.postDelayed(() -> {
                notifyDevices(deviceConnectArrayList, false);
            }, 200);
        }
    }

    /**
     * 开启连接好的速度通知
     */
    private synchronized void notifySpeedDevice(final ArrayList<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Notify-pass form of the speed method. Its callbacks post through deviceBleHandler
        // directly, which is created with the object and never set to null.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            BluetoothGattService service = null;
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService gattService : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gattService);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        speedCharacteristic = characteristic;
                        service = gattService;
                    }
                }
            }
            if (service != null) {
                BleManager.getInstance().notify(
                        notifyDevice.getBleDevice(),
                        "00001816-0000-1000-8000-00805f9b34fb",
                        "00002a5b-0000-1000-8000-00805f9b34fb",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                if (lastDeviceNotify != null)
                                    lastDeviceNotify.setNotifyStatus(1);
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                if (lastDeviceNotify != null)
                                    lastDeviceNotify.setNotifyStatus(-1);
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                if (speedCharacteristic != null) {
                                    onCadenceCharacteristicChanged(speedCharacteristic, 3, notifyDevice);
                                }
                            }
                        });
            } else if (deviceBleHandler != null) {
                deviceBleHandler.postDelayed(() -> {
                    notifyDevices(deviceConnectArrayList, false);
                }, 200);
            }
        } else if (deviceBleHandler != null) {
            deviceBleHandler.postDelayed(() -> {
                notifyDevices(deviceConnectArrayList, false);
            }, 200);
        }
    }

    /**
     * 开启连接好的速度踏频二合一通知
     */
    private synchronized void notifySpeedCadenceDevice(final ArrayList<DeviceConnect> deviceConnectArrayList, final DeviceConnect notifyDevice) {
        // Notify-pass form of the combined method. Notify is requested even when no characteristic
        // matched.
        if (BleManager.getInstance().isConnected(notifyDevice.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(notifyDevice.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a5b-0000-1000-8000-00805f9b34fb")) {
                        speedCadenceCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    notifyDevice.getBleDevice(),
                    "00001816-0000-1000-8000-00805f9b34fb",
                    "00002a5b-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            if (lastDeviceNotify != null)
                                lastDeviceNotify.setNotifyStatus(1);
                            if (deviceBleHandler != null) {
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            if (lastDeviceNotify != null)
                                lastDeviceNotify.setNotifyStatus(-1);
                            if (deviceBleHandler != null) {
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            if (speedCadenceCharacteristic != null) {
                                onCadenceCharacteristicChanged(speedCadenceCharacteristic, 4, notifyDevice);
                            }
                        }
                    });
        } else if (deviceBleHandler != null) {
            deviceBleHandler.postDelayed(() -> {
                notifyDevices(deviceConnectArrayList, false);
            }, 200);
        }
    }

    /**
     * 开启连接好的功率通知
     */
    private synchronized void notifyPowerDevice(final ArrayList<DeviceConnect> deviceConnectArrayList, final DeviceConnect deviceConnect) {
        // The parameter named deviceConnect shadows the field; only the parameter is used here.
        if (BleManager.getInstance().isConnected(deviceConnect.getDeviceMac())) {
            List<BluetoothGattService> list = BleManager.getInstance().getBluetoothGattServices(deviceConnect.getBleDevice());
            for (BluetoothGattService service : list) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("00002a63-0000-1000-8000-00805f9b34fb")) {
                        powerCharacteristic = characteristic;
                    }
                }
            }
            BleManager.getInstance().notify(
                    deviceConnect.getBleDevice(),
                    "00001818-0000-1000-8000-00805f9b34fb",
                    "00002a63-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            if (lastDeviceNotify != null)
                                lastDeviceNotify.setNotifyStatus(1);
                            if (deviceBleHandler != null) {
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            if (lastDeviceNotify != null)
                                lastDeviceNotify.setNotifyStatus(-1);
                            if (deviceBleHandler != null) {
                                deviceBleHandler.postDelayed(() -> {
                                    notifyDevices(deviceConnectArrayList, false);
                                }, 200);
                            }
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            onPowerCharacteristicChanged(data);
                        }
                    });
        } else if (deviceBleHandler != null) {
            deviceBleHandler.postDelayed(() -> {
                notifyDevices(deviceConnectArrayList, false);
            }, 200);
        }
    }

    /**
     * Reads heartCharacteristic's stored value, not the notification bytes. Bit 0 of the
     * characteristic's properties value picks an unsigned 16-bit or 8-bit read at offset 1.
     * Readings of 0 or less are dropped without an update.
     */
    private void onHeartCharacteristicChanged(DeviceConnect deviceConnect) {
        if (heartCharacteristic != null) {
            int flag = heartCharacteristic.getProperties();
            int format = -1;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            int heartRate = heartCharacteristic.getIntValue(format, 1);

            if (heartRate > 0) {
                // The name that drives the decode decision comes from the device's own name; else
                // from heartDeviceName; else it is a fixed name when the hex text of the scan
                // record contains that name; otherwise it stays empty.
                String deviceName = "";
                if (StringUtil.isEmpty(deviceConnect.getBleDevice().getName())) {
                    if (!StringUtil.isEmpty(heartDeviceName)) {
                        deviceName = heartDeviceName;
                    } else {
                        if (deviceConnect.getBleDevice().getScanRecord() != null) {
                            String deviceStr = HexUtil.encodeHexStr(deviceConnect.getBleDevice().getScanRecord());
                            if (!StringUtil.isEmpty(deviceStr)) {
                                if (deviceStr.contains("Blackbird HR Sensor")) {
                                    deviceName = "Blackbird HR Sensor";
                                }
                            }
                        }
                    }
                } else {
                    deviceName = deviceConnect.getBleDevice().getName();
                }
                // DeviceBleUtil decides from the name whether the reading is decoded with the
                // device MAC before it is reported.
                if (DeviceBleUtil.isNeedDecode(deviceName)) {
                    heartRate = DeviceBleUtil.decodeHRData(heartRate, deviceConnect.getDeviceMac());
                }
                if (deviceBleListener != null)
                    deviceBleListener.heartRateUpdate(deviceConnect.getDeviceMac(), heartRate);
            }
        }
    }


    /**
     * Decodes one sample through DeviceBleUtil, using a base code taken from the MAC and a decode
     * flag taken from the device name. It then compares the sample with the previous one of its
     * type, and the first sample of a type only becomes the baseline. Types 2 and 4 share
     * lastCadenceDeviceInfo, and type 4 sends the same computed info as both cadence and speed.
     */
    private synchronized void onCadenceCharacteristicChanged(BluetoothGattCharacteristic characteristic, int type, DeviceConnect deviceConnect) {
        long baseCode = DeviceBleUtil.getCSBaseCode(deviceConnect.getDeviceMac());
        BLKBlueToothCadenceData currentCadenceDeviceInfo = DeviceBleUtil.decodeCSData(DeviceBleUtil.isNeedDecode(deviceConnect.getBleDevice().getName()), characteristic, baseCode);
        switch (type) {
            case 2://cadence
                if (lastCadenceDeviceInfo != null) {
                    BLKBlueToothCadenceInfo currentCadence = calcCadenceInfo(currentCadenceDeviceInfo, lastCadenceDeviceInfo);
                    if (deviceBleListener != null)
                        deviceBleListener.cadenceUpdate(deviceConnect.getDeviceMac(), currentCadence);
                }
                lastCadenceDeviceInfo = currentCadenceDeviceInfo;
                break;
            case 3://speed
                if (lastSpeedDeviceInfo != null) {
                    BLKBlueToothCadenceInfo currentSpeed = calcCadenceInfo(currentCadenceDeviceInfo, lastSpeedDeviceInfo);
                    if (deviceBleListener != null)
                        deviceBleListener.speedUpdate(deviceConnect.getDeviceMac(), currentSpeed);
                }
                lastSpeedDeviceInfo = currentCadenceDeviceInfo;
                break;
            case 4://speed and cadence
                if (lastCadenceDeviceInfo != null) {
                    BLKBlueToothCadenceInfo currentCadence = calcCadenceInfo(currentCadenceDeviceInfo, lastCadenceDeviceInfo);
                    if (deviceBleListener != null) {
                        deviceBleListener.cadenceUpdate(deviceConnect.getDeviceMac(), currentCadence);
                        deviceBleListener.speedUpdate(deviceConnect.getDeviceMac(), currentCadence);
                    }
                }
                lastCadenceDeviceInfo = currentCadenceDeviceInfo;
                break;
        }
    }

    private synchronized BLKBlueToothCadenceInfo calcCadenceInfo(BLKBlueToothCadenceData currentCadenceDeviceInfo, BLKBlueToothCadenceData lastCadenceDeviceInfo) {
        long cadence = 0;
        double speed = 0;
        double distance = 0;
        // Counters wrap: crank event time and crank revolutions are handled as 16-bit, so a
        // current value below the previous one gets 65536 added. Example: previous time 65000 and
        // current 488 give 66024, a difference of 1024 ticks.
        long cadence_time = currentCadenceDeviceInfo.getCadenceInterval() < lastCadenceDeviceInfo.getCadenceInterval() ? 65536 + currentCadenceDeviceInfo.getCadenceInterval() : currentCadenceDeviceInfo.getCadenceInterval();
        long cadence_data = currentCadenceDeviceInfo.getCadenceCycles() < lastCadenceDeviceInfo.getCadenceCycles() ? 65536 + currentCadenceDeviceInfo.getCadenceCycles() : currentCadenceDeviceInfo.getCadenceCycles();
        // Dividing the tick difference by 1024 gives seconds, and cadence is 60 × revolutions /
        // seconds, rounded. Example: 2 revolutions over 1024 ticks give 120. When no time has
        // passed, cadence stays 0.
        double time = (cadence_time - lastCadenceDeviceInfo.getCadenceInterval()) / 1024D;
        if (time > 0) {
            cadence = (Math.round(60 * (cadence_data - lastCadenceDeviceInfo.getCadenceCycles()) / time));
        }
        // Values above 200 are discarded as 0.
        if (cadence > 200) {
            cadence = 0;
        }
        // 本次为0时沿用上次的踏频，但记录的仍是本次的原始值
        long rawCadence = cadence;
        // Example: raw values 90, 0, 0 are reported as 90, 90, 0, because lastCadence becomes 0
        // after the first zero.
        if (cadence == 0) {
            cadence = lastCadence;
        }
        lastCadence = rawCadence;

        // Wheel event time wraps at 16 bits, and wheel revolutions wrap at 32 bits, which is why
        // 4294967296 is added to a current count below the previous one.
        long speed_time = currentCadenceDeviceInfo.getWheelInterval() < lastCadenceDeviceInfo.getWheelInterval() ? 65536 + currentCadenceDeviceInfo.getWheelInterval() : currentCadenceDeviceInfo.getWheelInterval();
        long speed_data = currentCadenceDeviceInfo.getWheelCycles() < lastCadenceDeviceInfo.getWheelCycles() ? 4294967296L + currentCadenceDeviceInfo.getWheelCycles() : currentCadenceDeviceInfo.getWheelCycles();
        // Distance in metres is revolutions × circumference in millimetres / 1000, and it is
        // computed only when the previous revolution count is positive. Example: 100 to 102
        // revolutions with 2010 mm give 4.02 m.
        if (lastCadenceDeviceInfo.getWheelCycles() > 0) {
            distance = (speed_data - lastCadenceDeviceInfo.getWheelCycles()) * circumference / 1000D;
        }
        // Time is 0 when the previous wheel time is 0, which leaves speed at 0. Example: 2048 to
        // 4096 ticks is 2 s, so 4.02 m gives 2.01 m/s.
        if (lastCadenceDeviceInfo.getWheelInterval() > 0) {
            time = (speed_time - lastCadenceDeviceInfo.getWheelInterval()) / 1024D;
        } else {
            time = 0;
        }
        if (time > 0) {
            speed = distance / time;
        }
        // A speed of 27 m/s or more zeroes speed, distance and time together, while cadence is
        // kept.
        if (speed >= 27) {
            speed = 0;
            distance = 0;
            time = 0;
        }
        return new BLKBlueToothCadenceInfo(cadence, speed, distance, time, System.currentTimeMillis());
    }

    /**
     * Needs a found powerCharacteristic and at least 4 bytes. Bytes 2 and 3 form an unsigned
     * little-endian value, with data[3] as the high byte. Example: data[2] = 0x2C and data[3] =
     * 0x01 become "012c", which is 300. The hex parse is unsigned, so only 0 takes the power < 1
     * branch.
     */
    private synchronized void onPowerCharacteristicChanged(byte[] data) {
        if (powerCharacteristic != null) {
            if (data == null || data.length < 4) {
                return;
            }
            byte[] vanlueData = new byte[2];
            vanlueData[0] = data[3];
            vanlueData[1] = data[2];
            String valueStr = HexUtil.encodeHexStr(vanlueData);

            if (!StringUtil.isEmpty(valueStr)) {
                int power = Integer.parseInt(valueStr, 16);
                if (power < 1) {
                    if (deviceBleListener != null) deviceBleListener.powerRateUpdate(0);
                } else {
                    if (deviceBleListener != null) deviceBleListener.powerRateUpdate(power);
                }
            } else {
                if (deviceBleListener != null) deviceBleListener.powerRateUpdate(0);
            }
        }
    }

    /**
     * true makes reConnectTimer and reConnectDevice return on entry, which stops the reconnect
     * chain at its next step; false allows them again. A timer that is already pending still
     * fires, and its reConnectDevice call then returns.
     */
    public void setCancelTimer(boolean cancelTimer) {
        this.cancelTimer = cancelTimer;
    }

    /**
     * The order matters. cancelTimer is set first so that any queued reconnect step returns.
     * Handler posts are removed and the timer is disposed so that no chain resumes. The list and
     * cursors are dropped and the listener is nulled so that late BLE callbacks reach no listener.
     * A later connectDevices call stores its list again because deviceConnects is null.
     */
    public void onDestroy(){
        cancelTimer = true;
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        deviceBleHandler.removeCallbacksAndMessages(null);
        if (reConnectDisposable != null && !reConnectDisposable.isDisposed()){
            reConnectDisposable.dispose();
            reConnectDisposable = null;
        }
        if (deviceConnects != null){
            deviceConnects.clear();
            deviceConnects = null;
        }
        hasConnectTask = false;
        lastDeviceConnect = null;
        deviceConnect = null;
        lastDeviceNotify = null;
        deviceNotify = null;
        deviceBleListener = null;
    }

    /**
     * Plain Handler on the given looper. handleMessage adds nothing, and the class serves only
     * postDelayed runnables.
     */
    private final class DeviceBleHandler extends Handler {

        DeviceBleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
