/*
 * Connects to a Bluetooth cadence or speed sensor for a settings screen and records it as the
 * remembered device. connectorListener copies each connector event into a Bundle and posts it to
 * MyHandler, so onHandlerMessage updates the view on the handler's thread. cadenceType, set by
 * initData, decides which of the "cadence", "cadence2" and "circumference" entries in the
 * "bluetooth_devices" preferences are read and written. initData and initBleConnector must run
 * before scanning, connecting or saving, since those use cadenceType and connector unchecked.
 * onDestroy stops the connector and drops the handler so later events are ignored.
 */
package cn.cydavex.blackbirdinternational.presenter.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.device.DeviceCadenceContract;
import cn.cydavex.blackbirdinternational.model.device.DeviceCadenceModel;
import cn.cydavex.blackbirdinternational.module.device.ble.BleDeviceSimpleData;
import cn.cydavex.blackbirdinternational.module.device.ble.BlueToothCadenceInfo;
import cn.cydavex.blackbirdinternational.module.device.ble.BlueToothConnector;
import cn.cydavex.blackbirdinternational.module.device.ble.BlueToothConnectorListener;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import java.lang.ref.WeakReference;

public class DeviceCadencePresenter extends DeviceCadenceContract.AbstractDeviceCadencePresenter {
    private final static String TAG = "DeviceCadencePresenter";

    /**
     * Message codes for the three event kinds posted from connectorListener and dispatched in
     * onHandlerMessage.
     */
    private static final int CONNECTOR_STAT_CHANGED = 0;
    private static final int CADENCE_UPDATE = 20;
    private static final int BATTERY_UPDATE = 30;

    /**
     * Passed unchanged to connector.init together with RE_CONNECT_TIME.
     */
    private final static Integer SCAN_PERIOD = -1;// 扫描设备最大时长
    private final static int RE_CONNECT_TIME = 60;

    /**
     * Running total of every distance increment reported since this presenter was created. This
     * class only ever adds to it.
     */
    private double distance = 0;

    // 类型:0-速踏 1-踏频 2-速度
    private int cadenceType = -1;
    // 轮径
    private int circumference = 0;

    /**
     * Created in initBleConnector. setCircumFerence, startScan, connectDevice and the saving
     * methods dereference it without a check, so they must come after that call.
     */
    private BlueToothConnector connector;

    /**
     * Address last passed to connectDevice. The connected-state branch and setDefaultDevice
     * compare it with the stored addresses, so they need connectDevice to have run.
     */
    private String currentDeviceAddress;

    /**
     * Stays true until connector.readCSBatteryLevel returns true, so a battery read is requested
     * on each cadence update until one is accepted.
     */
    private boolean isNeedReadBatteryLevel = true;

    /**
     * Holds the presenter only weakly, so queued messages do not keep it reachable; once it is
     * collected, messages are dropped. Built with Handler's no-argument constructor, it runs on
     * the Looper of the thread that created the presenter.
     */
    private static class MyHandler extends Handler {
        private WeakReference<DeviceCadencePresenter> weakHashMap;

        private MyHandler(DeviceCadencePresenter presenter) {
            weakHashMap = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            DeviceCadencePresenter p = weakHashMap.get();
            if (p != null) {
                p.onHandlerMessage(msg);
            }
        }
    }

    private MyHandler handler;

    /**
     * These callbacks only package data; all view work happens later in onHandlerMessage. Each one
     * that posts returns early once onDestroy has cleared handler.
     */
    private final BlueToothConnectorListener connectorListener = new BlueToothConnectorListener() {

        @Override
        public void connectorStatChanged(BluetoothDevice device, int deviceType, int stat, int rssi) {
            LogUtil.i(TAG, "connector stat changed :" + stat + ",deviceType:" + deviceType);

            if (handler == null) {
                return;
            }


            // A new Message per event carries its fields in a Bundle under the keys
            // onHandlerMessage reads back.
            android.os.Message msg = new android.os.Message();
            msg.what = CONNECTOR_STAT_CHANGED;
            Bundle bundle = new Bundle();
            bundle.putInt("state", stat);
            bundle.putInt("type", deviceType);
            bundle.putString("address", device.getAddress());// 地址
            bundle.putString("name", device.getName());// 设备名称
            bundle.putInt("rssi", rssi);// 信号强度
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void heartRateUpdate(String address, int heartRate) {

        }

        @Override
        public void cadenceUpdate(String address, BlueToothCadenceInfo cadenceInfo) {
            if (handler == null) {
                return;
            }

            android.os.Message msg = new android.os.Message();
            msg.what = CADENCE_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putLong("cadence", cadenceInfo.getCadence());
            bundle.putDouble("distance", cadenceInfo.getDistance());
            bundle.putDouble("speed", cadenceInfo.getSpeed());
            bundle.putString("address", address);
            msg.setData(bundle);
            handler.sendMessage(msg);

            // This runs on the listener's thread, not the handler's. Example: if the first read
            // returns false, the flag stays true and the next cadence update tries again.
            if (isNeedReadBatteryLevel) {
                isNeedReadBatteryLevel = !connector.readCSBatteryLevel();
            }
        }

        @Override
        public void singleSpeedUpdate(String address, BlueToothCadenceInfo speedInfo) {

        }

        /**
         * 传感器电池电量
         *
         * @param address
         * @param battery
         */
        @Override
        public void batteryUpdate(String address, int battery) {
            if (handler == null) {
                return;
            }

            LogUtil.i(TAG, "battery changed :" + battery);

            android.os.Message msg = new android.os.Message();
            msg.what = BATTERY_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putInt("level", battery);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };

    /**
     * Builds a new presenter on every call; the constructor also creates its handler.
     */
    public static DeviceCadencePresenter getInstance() {
        return new DeviceCadencePresenter();
    }

    @Override
    public DeviceCadenceContract.IDeviceCadenceModel getModel() {
        return DeviceCadenceModel.getInstance();
    }

    private DeviceCadencePresenter() {
        handler = new MyHandler(this);
    }

    @Override
    public void onStart() {

    }

    /**
     * 获取传过来的参数
     *
     * @param bundle 参数
     */
    @Override
    public void initData(Bundle bundle) {
        if (mIView == null) {
            return;
        }

        // Bundle.getInt returns 0 for a missing key, so a bundle without "cadenceType" selects
        // type 0. A null bundle leaves -1, for which no title is set and no stored device is
        // checked.
        if (bundle != null) {
            cadenceType = bundle.getInt("cadenceType");
        }

        if (cadenceType == 0) {
            // 速踏
            mIView.setTitleText(mIView.getResString(R.string.device_cadence_speed_item));

            // Type 0 counts as set only when "cadence" and "cadence2" are both non-empty and
            // equal, which is exactly what setPrefCadenceDevice writes for this type.
            if (!StringUtil.isEmpty(getPrefCadenceDeviceAddress())
                    && !StringUtil.isEmpty(getPrefCadenceDeviceAddress2())) {
                if (getPrefCadenceDeviceAddress().equals(getPrefCadenceDeviceAddress2())) {
                    // 速踏都有记忆设备,并且设备是同一个
                    mIView.showHasSet();
                }
            }
        } else if (cadenceType == 1) {
            // 踏频
            mIView.setTitleText(mIView.getResString(R.string.device_cadence_item));

            // For type 1, getPrefCadenceDeviceAddress reads "cadence"; for type 2 it reads
            // "cadence2".
            if (!StringUtil.isEmpty(getPrefCadenceDeviceAddress())) {
                mIView.showHasSet();
            }
        } else if (cadenceType == 2) {
            // 速度
            mIView.setTitleText(mIView.getResString(R.string.device_speed_item));

            if (!StringUtil.isEmpty(getPrefCadenceDeviceAddress())) {
                mIView.showHasSet();
            }
        }
    }

    @Override
    public void setCircumFerence(String _circumFerence) {
        // Non-numeric text throws NumberFormatException to the caller. The value is pushed to the
        // connector but not saved to preferences.
        circumference = Integer.parseInt(_circumFerence);
        connector.setCirumference(circumference);
    }

    /**
     * 扫描传感设备
     */
    @Override
    public void startScan() {
        // The scan requests device type 2, the only type onHandlerMessage acts on. Sensors it
        // finds come back as state 1 events.
        mIView.showToast(mIView.getResString(R.string.device_searching));
        // 2: 踏频/速度传感器
        connector.startScanWithDeviceType(2, false, null, null);
    }

    /**
     * 连接蓝牙设备
     *
     * @param bleDeviceSimpleData 设备数据
     */
    @Override
    public void connectDevice(BleDeviceSimpleData bleDeviceSimpleData) {
        if (mIView == null) {
            return;
        }

        mIView.showCustomDialog(mIView.getResString(R.string.device_connect));
        // Remembered before connecting, so the state 2 event can compare it with the stored
        // address to choose the button text.
        currentDeviceAddress = bleDeviceSimpleData.getAddress();
        connector.connectDevice(bleDeviceSimpleData.getAddress(), 2, 1);
    }

    /**
     * 初始化蓝牙
     */
    @Override
    public void initBleConnector() {
        connector = new BlueToothConnector(AppApplication.getContext(), connectorListener);
        // A negative return is only logged; the connector is kept and used as usual.
        int ret = connector.init(SCAN_PERIOD, RE_CONNECT_TIME);
        // With nothing saved this yields 2070, which reaches the connector before any device is
        // connected.
        circumference = getPrefCadenceCircumference();
        connector.setCirumference(circumference);
        if (ret < 0) {
            LogUtil.e(TAG, "BLK connector init error:" + ret);
        }
    }

    /**
     * 接口回调
     *
     * @param msg 数据
     */
    private void onHandlerMessage(android.os.Message msg) {
        if (mIView == null) {
            return;
        }

        // 具体回调内容
        if (msg.what == CONNECTOR_STAT_CHANGED) {
            // 连接器状态变化
            int state = msg.getData().getInt("state");
            int deviceType = msg.getData().getInt("type");
            int rssi = msg.getData().getInt("rssi");
            String address = msg.getData().getString("address");

            String text = "";

            // 2: 踏频/速度传感器
            if (deviceType == 2) {
                if (state == 1) {
                    // 找到一个踏频传感器
                    text = mIView.getResString(R.string.device_cadence_find_device) + address;
                    BleDeviceSimpleData bleDeviceSimpleData = new BleDeviceSimpleData();
                    String name = msg.getData().getString("name");
                    String cadenceAddress = getPrefCadenceDeviceAddress();
                    String cadence2Address = getPrefCadenceDeviceAddress2();

                    // An empty address leaves the name unset. Example for type 0: if "cadence" and
                    // "cadence2" are both "A", device "A" gets the first-device suffix and "B"
                    // does not. If only "cadence" is "A", device "A" gets no suffix either.
                    if (!StringUtil.isEmpty(address)) {
                        if (cadenceType == 0) {
                            // 速踏
                            if (!address.equals(cadenceAddress) || !address.equals(cadence2Address)) {
                                bleDeviceSimpleData.setName(name);
                            } else {
                                // 2个地址都相同的情况下,才进行添加后缀,防止只有一个位置的传感器已经连接
                                bleDeviceSimpleData.setName(name + mIView.getResString(R.string.device_cadence_first_device));
                            }
                        } else {
                            // 其他2个只连接其中1个位置的传感器
                            if (address.equals(cadenceAddress)) {
                                bleDeviceSimpleData.setName(name + mIView.getResString(R.string.device_cadence_first_device));
                            } else {
                                bleDeviceSimpleData.setName(name);
                            }
                        }
                    }

                    bleDeviceSimpleData.setAddress(address);
                    bleDeviceSimpleData.setSignalIntensity(rssi);
                    LogUtil.e("rssi-----", "" + rssi);
                    mIView.updateOrAddData(bleDeviceSimpleData, rssi);
                } else if (state == 2) {
                    // 设备连接上了
                    text = mIView.getResString(R.string.device_cadence_connect_device) + address;

                    mIView.showOrHideView(cadenceType);
                    mIView.closeCustomDialog();
                    // The button offers cancelling only when the connected device is already the
                    // stored one. Types 0 and 2 then also fill the wheel field with the stored
                    // circumference, but only when it is above 0.
                    if (cadenceType == 0) {
                        // 速踏
                        if (currentDeviceAddress.equals(getPrefCadenceDeviceAddress())
                                && currentDeviceAddress.equals(getPrefCadenceDeviceAddress2())) {
                            mIView.setBtnText(mIView.getResString(R.string.device_cadence_cancel_first_set));

                            circumference = getPrefCadenceCircumference();
                            if (circumference > 0) {
                                mIView.setEdText(String.valueOf(circumference));
                            }
                        } else {
                            mIView.setBtnText(mIView.getResString(R.string.device_cadence_set_prefence));
                        }
                    } else if (cadenceType == 1) {
                        // 踏频
                        if (currentDeviceAddress.equals(getPrefCadenceDeviceAddress())) {
                            mIView.setBtnText(mIView.getResString(R.string.device_cadence_cancel_first_set));
                        } else {
                            mIView.setBtnText(mIView.getResString(R.string.device_cadence_set_prefence));
                        }
                    } else if (cadenceType == 2) {
                        // 速度-只设置一个蓝牙设备的轮圈
                        if (currentDeviceAddress.equals(getPrefCadenceDeviceAddress())) {
                            mIView.setBtnText(mIView.getResString(R.string.device_cadence_cancel_first_set));

                            circumference = getPrefCadenceCircumference();
                            if (circumference > 0) {
                                mIView.setEdText(String.valueOf(circumference));
                            }
                        } else {
                            mIView.setBtnText(mIView.getResString(R.string.device_cadence_set_prefence));
                        }
                    }
                } else if (state == 0) {
                    // 设备断开
                    text = mIView.getResString(R.string.device_cadence_disconnect_device) + address;
                    mIView.setDataViewNull("---");
                }
            }

            mIView.setDeviceInfo(text);
        } else if (msg.what == CADENCE_UPDATE) {
            // 踏频
            long cadence = msg.getData().getLong("cadence");
            double tempDis = msg.getData().getDouble("distance");
            // The 3.6 factor converts metres per second to the km/h shown, and the result is
            // passed to PublicUtils.doubleRound with 2. Example: 5.5 becomes 19.8.
            double mSpeed = msg.getData().getDouble("speed");
            // 累计里程数据
            distance += tempDis;
            // 计算后的速度
            mSpeed = mSpeed * 3.6;
            mSpeed = PublicUtils.doubleRound(mSpeed, 2);
            // Distance is shown as whole metres by a cast that truncates, so 123.9 becomes "123
            // m".
            mIView.setDeviceData(String.valueOf(cadence), mSpeed + " km/h", (long) (distance) + " m");
        } else if (msg.what == BATTERY_UPDATE) {
            // 电池电量
            int battery = msg.getData().getInt("level");

            mIView.showBatteryData(String.valueOf(battery));
        }
    }

    /**
     * //踏频/速度-只能是设置一个的，速踏是可以两个都设置
     *
     * @param cadenceCircumference 轮径
     */
    @Override
    public void setDefaultDevice(String cadenceCircumference) {
        if (mIView == null) {
            return;
        }

        // Acts as a toggle. If the connected device is the stored one for this type, the entry is
        // cleared; otherwise it is saved. Relies on currentDeviceAddress from connectDevice.
        if (currentDeviceAddress.equals(getPrefCadenceDeviceAddress())) {
            // 如果是默认连接的,取消连接
            setPrefCadenceDevice(null, 0);
            mIView.setBtnText(mIView.getResString(R.string.device_cadence_set_prefence));
            mIView.showToast(mIView.getResString(R.string.device_cadence_has_cancel));
        } else {
            // Example: "2100" passes, while "2500", "-5" and "abc" show the error toast and an
            // empty string shows the missing-value toast. Type 1 skips this check and keeps
            // whatever circumference the field already holds.
            if (cadenceType == 0 || cadenceType == 2) {
                // 速踏/速度 类型要填写轮径
                // 设置默认连接
                if (StringUtil.isEmpty(cadenceCircumference)) {
                    mIView.showToast(mIView.getResString(R.string.device_cadence_cf_is_null));
                    return;
                }

                // Only types 0 and 2 need a wheel size. The allowed range is 0..2400 inclusive,
                // and non-numeric input is rejected.
                try {
                    circumference = Integer.parseInt(cadenceCircumference);
                } catch (NumberFormatException e) {
                    mIView.showToast(mIView.getResString(R.string.device_cadence_is_error));
                    return;
                }
                if (circumference > 2400 || circumference < 0) {
                    mIView.showToast(mIView.getResString(R.string.device_cadence_is_error));
                    return;
                }
            }

            if (cadenceType == 0) {
                // 速踏
                connector.setCirumference(circumference);
                setPrefCadenceDevice(currentDeviceAddress, circumference);
                mIView.setBtnText(mIView.getResString(R.string.device_cadence_cancel_first_set));
                mIView.showToast(mIView.getResString(R.string.device_cadence_has_set));
            } else if (cadenceType == 1) {
                // 踏频
                setDeviceCadenceMac();
            } else if (cadenceType == 2) {
                // 速度
                setDeviceSpeedMac();
            }
        }
    }

    /**
     * 踏频-只用去设置一个MAC-因为只区分第一个
     */
    private void setDeviceCadenceMac() {
        if (mIView == null) {
            return;
        }

        // For type 1, setPrefCadenceDevice writes only "cadence", so the circumference passed here
        // is not stored, though the connector still receives it.
        connector.setCirumference(circumference);
        setPrefCadenceDevice(currentDeviceAddress, circumference);
        mIView.setBtnText(mIView.getResString(R.string.device_cadence_cancel_first_set));
        mIView.showToast(mIView.getResString(R.string.device_cadence_has_set_cadence));
    }

    /**
     * 速度-只用去设置一个MAC-因为只区分第二个
     */
    private void setDeviceSpeedMac() {
        if (mIView == null) {
            return;
        }

        // For type 2, the address goes to "cadence2" together with the circumference.
        connector.setCirumference(circumference);
        setPrefCadenceDevice(currentDeviceAddress, circumference);
        mIView.setBtnText(mIView.getResString(R.string.device_cadence_cancel_first_set));
        mIView.showToast(mIView.getResString(R.string.device_cadence_has_set_speed));
    }

    /**
     * 获取缓存的地址1
     *
     * @return 缓存的设备地址
     */
    private String getPrefCadenceDeviceAddress() {
        SharedPreferences sharedPreferences = AppApplication.getContext()
                .getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS);
        // Types 0 and 1 share "cadence". A type of -1, or any other value, returns "".
        if (cadenceType == 0 || cadenceType == 1) {
            // 速踏1/踏频
            return sharedPreferences.getString("cadence", "");
        }

        if (cadenceType == 2) {
            // 速度
            return sharedPreferences.getString("cadence2", "");
        }

        return "";
    }

    /**
     * 获取缓存地址2
     *
     * @return 缓存的设备地址
     */
    private String getPrefCadenceDeviceAddress2() {
        // Reads "cadence2" whatever the type; only type 0 compares it with the first address.
        SharedPreferences sharedPreferences = AppApplication.getContext()
                .getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("cadence2", "");
    }

    /**
     * 获取轮径
     *
     * @return 轮径
     */
    private int getPrefCadenceCircumference() {
        SharedPreferences sharedPreferences = AppApplication.getContext()
                .getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS);
        // 2070 is returned only when no circumference was ever written. After a clear, the stored
        // 0 is returned instead.
        return sharedPreferences.getInt("circumference", 2070);
    }

    /**
     * 设置地址和轮径
     *
     * @param cadenceMac        蓝牙地址
     * @param cadenceCircGCM700 轮径
     */
    @Override
    public void setPrefCadenceDevice(String cadenceMac, int cadenceCircGCM700) {
        // Putting a null string removes that key, so after a clear the address getters return ""
        // again. Types 0 and 2 also store circumference 0, which stops the connected-state branch
        // from filling the wheel field. apply updates memory at once and writes to disk in the
        // background.
        SharedPreferences sharedPreferences = AppApplication.getContext()
                .getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Type 0 writes the same address to both keys, matching the equality tests in initData and
        // the device naming.
        if (cadenceType == 0) {
            editor.putString("cadence", cadenceMac);
            editor.putInt("circumference", cadenceCircGCM700);
            editor.putString("cadence2", cadenceMac);
        } else if (cadenceType == 1) {
            editor.putString("cadence", cadenceMac);
        } else if (cadenceType == 2) {
            editor.putString("cadence2", cadenceMac);
            editor.putInt("circumference", cadenceCircGCM700);
        }

        editor.apply();
    }

    @Override
    public void onDestroy() {
        if (connector != null) {
            connector.stop();
        }

        // Removing queued messages discards pending events. Nulling handler makes any later
        // listener callback return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
