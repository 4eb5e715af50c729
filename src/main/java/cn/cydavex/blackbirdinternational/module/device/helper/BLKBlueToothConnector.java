/*
 * Manages Bluetooth LE links to one heart-rate device and one or two cadence/speed devices,
 * covering scanning, connection, service discovery, notifications and decoding. After init obtains
 * the adapter, startScanWithDeviceType sets the scope and tracked addresses and calls scanning.
 * leScanCallback then either reports found devices or, in auto-connect mode, posts delayed
 * connectDevice calls for the default addresses. mGattCallback maps each GATT event to a role by
 * comparing the device address with HRDeviceAddress, CSDeviceAddress and CSDeviceAddress2, records
 * per-role state, and stops the scan once every wanted role is connected; on disconnect it starts
 * runReconnectThread, which can fall back to rescanning with a one-shot timer. Notification data
 * is XOR-decoded for devices that pass isNeedDecode and turned into heart-rate, cadence, speed and
 * battery reports on the listener, with state fields shared by the scan callback, GATT callbacks,
 * Handler, timer and reconnect threads.
 */
package cn.cydavex.blackbirdinternational.module.device.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BLKBlueToothConnector {

    /**
     * Role codes passed to the listener and used as gattType in runReconnectThread. Values 1 and 2
     * equal SCAN_BLUETOOTH_HR_DEVICE_ONLY and SCAN_BLUETOOTH_CS_DEVICE_ONLY, so mScanScope can be
     * compared against either set. BLUETOOTH_CS_SINGLE_DEVICE labels the second cadence sensor,
     * whose connection lives in mSingleBluetoothGatt.
     */
    public static final int BLUETOOTH_HR_DEVICE = 1;
    public static final int BLUETOOTH_CS_DEVICE = 2;
    public static final int BLUETOOTH_CS_SINGLE_DEVICE = 3;

    public static final int BLUETOOTH_DEVICE_STATE_DISCONNECTED = BluetoothAdapter.STATE_DISCONNECTED;
    /**
     * Value 1 coincides with BluetoothAdapter.STATE_CONNECTING, which is the state the scan
     * callback reports for a device that has just been found.
     */
    public static final int BLUETOOTH_DEVICE_STATE_DISCOVERED = 1;
    public static final int BLUETOOTH_DEVICE_STATE_CONNECTED = BluetoothAdapter.STATE_CONNECTED;

    /**
     * Devices whose name equals one of these two strings have their heart-rate and cadence values
     * XOR-decoded with a base code derived from their address. Any other name is passed through
     * unchanged (see isNeedDecode).
     */
    private static final String CS_DEVICE_NAME = "Blackbird C1 Sensor";
    private static final String HR_DEVICE_NAME = "Blackbird HR Sensor";

    /**
     * 蓝牙扫描控制
     */
    public static final int SCAN_BLUETOOTH_HR_DEVICE_ONLY = 0X01;//只扫描心率设备
    public static final int SCAN_BLUETOOTH_CS_DEVICE_ONLY = 0X02;//只扫描踏频设备
    public static final int SCAN_BLUETOOTH_DEVICE_ALL = 0X03;//扫描所有已安装的蓝牙设备

    private final String TAG = "BLKBlueToothConnector";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * One connection per role: heart rate, the first cadence sensor, and the second cadence sensor
     * in auto-connect mode. connectDevice creates them, runReconnectThread replaces them, and stop
     * releases them.
     */
    private BluetoothGatt mCSBluetoothGatt, mHRBluetoothGatt, mSingleBluetoothGatt;
    private Context context;
    /**
     * isWorking is true from startScanWithDeviceType until stop. Once it is false, reconnect loops
     * exit and disconnects no longer start reconnect threads. isAutoConnect switches the scan
     * callback between reporting and connecting, and reScanObserver gates the rescan timer task.
     */
    private boolean isWorking = false;
    private boolean isAutoConnect = false;
    private boolean reScanObserver = false;
    //重连时间60s
    private int reConnectTime = 60;
    //扫描时长（秒），不大于0时不自动停止扫描
    private int scanTime = 600;
    /**
     * Battery-level characteristics captured in onServicesDiscovered by matching the device
     * address. readHRBatteryLevel and readCSBatteryLevel return false until these are set.
     */
    private BluetoothGattCharacteristic CSbatteryCharacteristic, HRbatteryCharacteristic;

    /**
     * Per-role connection states. They start at 0, which equals BluetoothGatt.STATE_DISCONNECTED,
     * so a role that never connected still counts as disconnected in isNeedScan.
     * mCSConnectionState2 tracks the second cadence sensor, or mirrors the first when both cadence
     * addresses are the same.
     */
    private int mCSConnectionState, mCSConnectionState2;
    private int mHRConnectionState;
    /**
     * Set by startScanWithDeviceType. scanning picks its service filter from it, and the GATT
     * callback uses it to decide when all wanted devices are connected.
     */
    private int mScanScope;

    private Timer scanTimer;
    private TimerTask scanTimerTask;

    /**
     * Previous decoded sample per cadence sensor. calcCadenceInfo needs both the previous and the
     * current counters, so a sensor's first notification only primes these fields and reports
     * nothing.
     */
    private BLKBlueToothCadenceData lastDeviceInfo, lastDeviceInfo2;

    /**
     * Every GATT callback is routed to a role by these addresses. connectDevice overwrites
     * HRDeviceAddress, and overwrites CSDeviceAddress only outside auto-connect mode. In auto mode
     * the cadence addresses given to startScanWithDeviceType must therefore name the same devices
     * as the defaults, or their events go unmatched.
     */
    private String HRDeviceAddress, CSDeviceAddress, CSDeviceAddress2;
    /**
     * Defaults set by setHRAndCSAddress. In auto-connect mode the scan callback connects only
     * devices whose address equals one of these.
     */
    private String defaultHRAddress;
    private String defaultCSAddress;
    private String defaultCSAddress2;

    private BLKBlueToothConnectorListener listener;

    /**
     * Together with isConnectingCS and isConnectingCS2, this lets the scan callback schedule at
     * most one delayed connect per role. Repeated advertisements are ignored until a disconnect in
     * onConnectionStateChange sets the flag back to true.
     */
    private boolean isConnectingHR = true;//是否可以发起连接
    //蓝牙扫描回调
    final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.e(TAG, device.getName() + " -- " + device.getAddress());
            // In auto-connect mode each found device is compared with all three default addresses.
            // A match is reported as STATE_CONNECTING, with the scan RSSI, before the connect is
            // scheduled on handler.
            if (isAutoConnect) {
                if (null != defaultHRAddress && defaultHRAddress.equals(device.getAddress())) {
                    mHRConnectionState = BluetoothAdapter.STATE_CONNECTING;
                    if (null != listener) {
                        listener.connectorStatChanged(device, BLUETOOTH_HR_DEVICE, mHRConnectionState, rssi);
                    }
                    if (isConnectingHR) {
                        isConnectingHR = false;
                        // The connect is posted to handler rather than run inside the scan
                        // callback. The HR connect waits 2000 ms and the cadence connects wait
                        // 1000 ms.
                        handler.postDelayed(() -> {
                            LogUtil.d(TAG, "-------------延时4秒--------------");
                            connectDevice(device.getAddress(), BLUETOOTH_HR_DEVICE, 0);
                        }, 2000L);
                    }
                }
                if (null != defaultCSAddress && defaultCSAddress.equals(device.getAddress())) {
                    mCSConnectionState = BluetoothAdapter.STATE_CONNECTING;
                    if (null != listener) {
                        listener.connectorStatChanged(device, BLUETOOTH_CS_DEVICE, mCSConnectionState, rssi);
                    }
                    if (isConnectingCS) {
                        isConnectingCS = false;
                        LogUtil.e("开始连接Cadence1--------", device.getAddress());
                        handler.postDelayed(() -> {
                            connectDevice(device.getAddress(), BLUETOOTH_CS_DEVICE, 1);
                        }, 1000L);
                    }
                }
                // A second cadence address equal to the first is skipped, so one sensor is not
                // connected twice. The GATT callbacks treat that case as a combined sensor.
                if (null != defaultCSAddress2 && !defaultCSAddress2.equals(defaultCSAddress) && defaultCSAddress2.equals(device.getAddress())) {
                    mCSConnectionState2 = BluetoothAdapter.STATE_CONNECTING;
                    if (null != listener) {
                        listener.connectorStatChanged(device, BLUETOOTH_CS_DEVICE, mCSConnectionState2, rssi);
                    }
                    if (isConnectingCS2) {
                        isConnectingCS2 = false;
                        handler.postDelayed(() -> {
                            connectDevice(device.getAddress(), BLUETOOTH_CS_DEVICE, 2);
                        }, 1000L);
                    }
                }
            } else {
                // Without auto-connect, every result is only reported to the listener, labelled by
                // scope. With SCAN_BLUETOOTH_DEVICE_ALL (3) neither branch matches, so nothing is
                // reported.
                if (mScanScope == BLUETOOTH_HR_DEVICE) {
                    mHRConnectionState = BluetoothAdapter.STATE_CONNECTING;
                    if (null != listener) {
                        listener.connectorStatChanged(device, BLUETOOTH_HR_DEVICE, mHRConnectionState, rssi);
                    }
                } else if (mScanScope == BLUETOOTH_CS_DEVICE) {
                    mCSConnectionState = BluetoothAdapter.STATE_CONNECTING;
                    if (null != listener) {
                        listener.connectorStatChanged(device, BLUETOOTH_CS_DEVICE, mCSConnectionState, rssi);
                    }
                }
            }
        }
    };

    /**
     * Vendor characteristics found during service discovery on any connected device.
     * writeHeartCharacteristic and setHeartNotifyCharacteristic use them through mHRBluetoothGatt.
     * If more than one device exposes them, the last one discovered is kept.
     */
    private BluetoothGattCharacteristic heartValueCharacteristic;
    private BluetoothGattCharacteristic heartNotifyCharacteristic;


    /**
     * Only stores the context and listener. init must run before scanning or connecting, because
     * those paths do nothing while mBluetoothAdapter is null. The handler field is created during
     * construction with the current thread's Looper, so the object must be built on a thread that
     * has one.
     */
    public BLKBlueToothConnector(Context context, BLKBlueToothConnectorListener listener) {
        this.context = context;
        this.listener = listener;

    }

    public void setListener(BLKBlueToothConnectorListener listener) {
        this.listener = listener;
    }

    public void setHRAndCSAddress(String defaultHRAddress, String defaultCSAddress) {
        this.defaultHRAddress = defaultHRAddress;
        this.defaultCSAddress = defaultCSAddress;
    }

    /**
     * Sets only the defaults that the scan callback uses for auto-connect matching. The routing
     * addresses used by the GATT callbacks are not touched.
     */
    public void setHRAndCSAddress(String defaultHRAddress, String defaultCSAddress, String defaultCSAddress2) {
        this.defaultHRAddress = defaultHRAddress;
        this.defaultCSAddress = defaultCSAddress;
        this.defaultCSAddress2 = defaultCSAddress2;
    }


    /**
     * 初始化BLE连接
     *
     * @return 0 成功，-2 不支持BLE，-3 没有蓝牙适配器，-4 无法打开蓝牙
     */
    public int init(int scanTime, int reConnectTime) {

        LogUtil.i(TAG, "BLKBlueToothManage init");
        // Checks run in order: -2 without the LE feature, -3 when no adapter is available, -4 when
        // the adapter is off and enable() refuses. scanTime and reConnectTime are stored only when
        // every check passes, so a failed init keeps the earlier values (600 s and 60 s by
        // default).
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -2;
        }

        // The adapter is fetched once. stop sets it back to null, so init must run again before
        // the connector can be reused.
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter == null) {
            return -3;
        }

        // enable() only starts turning Bluetooth on, so a return of 0 does not mean the adapter is
        // already on.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.enable()) {
                return -4;
            }
        }

        this.scanTime = scanTime;
        this.reConnectTime = reConnectTime;

        return 0;
    }

    /**
     * 搜索BLE设备
     */
    public void scanning() {
        if (mBluetoothAdapter == null) {
            return;
        }

        // Scope 1 filters by the standard Heart Rate service UUID and scope 2 by the Cycling Speed
        // and Cadence service UUID. Scope 3 scans without a filter. Any other scope starts no scan
        // but still starts the stop thread below.
        switch (mScanScope) {
            case SCAN_BLUETOOTH_HR_DEVICE_ONLY:
                UUID[] hrUuid = new UUID[1];
                hrUuid[0] = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
                mBluetoothAdapter.startLeScan(hrUuid, leScanCallback);
                break;

            case SCAN_BLUETOOTH_CS_DEVICE_ONLY:
                UUID[] csUuid = new UUID[1];
                csUuid[0] = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
                mBluetoothAdapter.startLeScan(csUuid, leScanCallback);
                break;
            case SCAN_BLUETOOTH_DEVICE_ALL:
                mBluetoothAdapter.startLeScan(leScanCallback);
                break;

            default:
                break;
        }
        // With scanTime above 0, a helper thread stops the scan after scanTime seconds; the
        // default 600 gives a ten-minute scan. A value of 0 or below leaves the scan running.
        // runReconnectThread's rescan fallback only runs when scanTime is exactly -1.
        if (scanTime > 0) {
            new Thread(() -> {
                try {
                    Thread.sleep(scanTime * 1000);
                } catch (InterruptedException e) {
                }
                // stop() may have released the adapter in the meantime
                BluetoothAdapter adapter = mBluetoothAdapter;
                if (adapter != null) {
                    adapter.stopLeScan(leScanCallback);
                }
            }).start();
        }
    }

    /**
     * 开始搜索设备
     *
     * @param scope           搜索设备的范围，见 SCAN_BLUETOOTH_HR_DEVICE_ONLY、SCAN_BLUETOOTH_CS_DEVICE_ONLY、SCAN_BLUETOOTH_DEVICE_ALL
     * @param autoConnectFlag 是否自动连接扫描到的默认设备
     * @param hrAddress       心率设备地址
     * @param csAddress       踏频设备地址
     */
    public void startScanWithDeviceType(
            int scope,
            boolean autoConnectFlag,
            String hrAddress, String csAddress) {
        // State is set before scanning, so results arriving at once see the new mode and
        // addresses. This overload leaves CSDeviceAddress2 with whatever value it had before.
        isWorking = true;
        isAutoConnect = autoConnectFlag;
        HRDeviceAddress = hrAddress;
        CSDeviceAddress = csAddress;

        LogUtil.i(TAG, "BLKBlueTooth begin scan..." + scope);
        mScanScope = scope;
        scanning();
    }


    /**
     * 开始搜索设备
     *
     * @param scope           搜索设备的范围，见 SCAN_BLUETOOTH_HR_DEVICE_ONLY、SCAN_BLUETOOTH_CS_DEVICE_ONLY、SCAN_BLUETOOTH_DEVICE_ALL
     * @param autoConnectFlag 是否自动连接扫描到的默认设备
     * @param hrAddress       心率设备地址
     * @param csAddress       踏频设备地址
     * @param csAddress2      第二个踏频设备地址
     */
    public void startScanWithDeviceType(
            int scope,
            boolean autoConnectFlag,
            String hrAddress, String csAddress, String csAddress2) {
        // Also sets CSDeviceAddress2, which enables the two-sensor routing in the GATT callbacks.
        // Passing the same cadence address twice makes one sensor report both cadence and speed.
        isWorking = true;
        isAutoConnect = autoConnectFlag;
        HRDeviceAddress = hrAddress;
        CSDeviceAddress = csAddress;
        CSDeviceAddress2 = csAddress2;

        LogUtil.i(TAG, "BLKBlueTooth begin scan..." + scope);
        mScanScope = scope;
        scanning();
    }

    /**
     * 停止服务
     */
    public void stop() {
        // isWorking is cleared first, so reconnect loops end at their next check. Nulling the
        // adapter turns scanning, connectDevice and the delayed scan-stop thread into no-ops. Each
        // connection is disconnected, closed and nulled, so a later connectDevice creates a fresh
        // one.
        isWorking = false;
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
            mBluetoothAdapter = null;
        }
        if (mHRBluetoothGatt != null) {
            mHRBluetoothGatt.disconnect();
            mHRBluetoothGatt.close();
            mHRBluetoothGatt = null;
        }
        if (mCSBluetoothGatt != null) {
            mCSBluetoothGatt.disconnect();
            mCSBluetoothGatt.close();
            mCSBluetoothGatt = null;
        }
        if (mSingleBluetoothGatt != null) {
            mSingleBluetoothGatt.disconnect();
            mSingleBluetoothGatt.close();
            mSingleBluetoothGatt = null;
        }
        cancelTimer();
    }

    /**
     * 连接BLE设备
     *
     * @param deviceAddress 设备地址
     * @param deviceType    设备类型，见 BLUETOOTH_HR_DEVICE、BLUETOOTH_CS_DEVICE
     * @param cnonType      自动连接时踏频设备使用的连接，1 为第一个踏频设备，2 为第二个踏频设备
     * @return 是否发起了连接
     */
    public boolean connectDevice(String deviceAddress, int deviceType, int cnonType) {
        // HR connects ignore cnonType. Outside auto-connect, a cadence device always uses
        // mCSBluetoothGatt. In auto-connect mode, cnonType 1 selects mCSBluetoothGatt, 2 selects
        // mSingleBluetoothGatt, and any other value returns false. An existing connection object
        // is reused by calling connect() on it; otherwise connectGatt creates one with autoConnect
        // false, connect() is called on it as well, and that result is returned.
        if (mBluetoothAdapter == null) {
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            LogUtil.d(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        if (deviceType == BLUETOOTH_HR_DEVICE) {
            HRDeviceAddress = device.getAddress();

            if (mHRBluetoothGatt != null) {
                LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                return mHRBluetoothGatt.connect();
            }

            LogUtil.d(TAG, "new connection.");
            mHRBluetoothGatt = device.connectGatt(context, false, mGattCallback);

            return mHRBluetoothGatt.connect();
        }
        if (deviceType == BLUETOOTH_CS_DEVICE) {
            if (!isAutoConnect) {
                CSDeviceAddress = device.getAddress();
            }

            if (!isAutoConnect) {
                if (mCSBluetoothGatt != null) {
                    LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                    return mCSBluetoothGatt.connect();
                }

                LogUtil.d(TAG, "new connection.");
                mCSBluetoothGatt = device.connectGatt(context, false, mGattCallback);

                return mCSBluetoothGatt.connect();
            } else {
                if (cnonType == 1) {
                    if (mCSBluetoothGatt != null) {
                        LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                        return mCSBluetoothGatt.connect();
                    }

                    LogUtil.d(TAG, "new connection.");
                    mCSBluetoothGatt = device.connectGatt(context, false, mGattCallback);

                    return mCSBluetoothGatt.connect();

                } else if (cnonType == 2) {
                    if (mSingleBluetoothGatt != null) {
                        LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                        return mSingleBluetoothGatt.connect();
                    }

                    LogUtil.d(TAG, "new connection.");
                    mSingleBluetoothGatt = device.connectGatt(context, false, mGattCallback);

                    return mSingleBluetoothGatt.connect();
                }

            }
        }

        return false;
    }


    //断开连接后重连
    public int reconnectTimer = 0;

    /**
     * Retries a lost connection on its own thread. Each pass closes the role's old GATT object,
     * waits 4 s, connects, waits 5 s, then checks whether the GATT callback marked the role
     * connected. The pass limit is reConnectTime / 10: 60 gives 6 passes of about 9 s, roughly 54
     * s, and a value below 10 gives none. gattType 1, 2 and 3 select the HR, first and second
     * cadence connections; 0 matches none, so that loop only sleeps and counts.
     */
    private void runReconnectThread(final String deviceAddr, final int gattType) {
        Runnable r = () -> {
            int max = reConnectTime / 10;
            boolean reconnectFlag = false;
            while (!reconnectFlag && reconnectTimer < max && isWorking) {
                // The old object is closed and nulled so that connectDevice builds a new
                // connection instead of reusing the old one.
                if (gattType == BLUETOOTH_HR_DEVICE && mHRBluetoothGatt != null) {
                    mHRBluetoothGatt.close();
                    mHRBluetoothGatt = null;
                } else if (gattType == BLUETOOTH_CS_DEVICE && mCSBluetoothGatt != null) {
                    mCSBluetoothGatt.close();
                    mCSBluetoothGatt = null;
                } else if (gattType == BLUETOOTH_CS_SINGLE_DEVICE && mSingleBluetoothGatt != null) {
                    mSingleBluetoothGatt.close();
                    mSingleBluetoothGatt = null;
                }

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
                if (gattType == BLUETOOTH_HR_DEVICE) {
                    connectDevice(deviceAddr, gattType, 0);
                } else if (gattType == BLUETOOTH_CS_DEVICE) {
                    connectDevice(deviceAddr, gattType, 1);
                } else if (gattType == BLUETOOTH_CS_SINGLE_DEVICE) {
                    // The second cadence sensor reconnects as device type 2 with cnonType 2. That
                    // reaches mSingleBluetoothGatt only while isAutoConnect is true; otherwise
                    // connectDevice uses mCSBluetoothGatt.
                    connectDevice(deviceAddr, 2, 2);
                }

                LogUtil.i(TAG, "run reconnect thread, " + reconnectTimer);

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
                // The state is read from the field onConnectionStateChange updates. Success
                // therefore depends on that callback having run within the 5 s wait.
                int gattState = -1;
                if (gattType == BLUETOOTH_HR_DEVICE) {
                    gattState = mHRConnectionState;
                } else if (gattType == BLUETOOTH_CS_DEVICE) {
                    gattState = mCSConnectionState;
                } else if (gattType == BLUETOOTH_CS_SINGLE_DEVICE) {
                    gattState = mCSConnectionState2;
                }
                if (gattState == BluetoothAdapter.STATE_CONNECTED) {
                    reconnectFlag = true;
                } else {
                    reconnectFlag = false;
                }

                reconnectTimer++;
            }
            // Runs when the attempts ran out, the scan is not time-limited (scanTime -1) and the
            // connector is still working. The scan and the role's connection are torn down.
            // Auto-connect is forced on, so the scan callback reconnects default addresses when
            // they are seen, and the rescan timer is armed.
            if (scanTime == -1 && isWorking && !reconnectFlag) {
                LogUtil.e(TAG, "重新扫描啦...");
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                    if (gattType == BLUETOOTH_HR_DEVICE && mHRBluetoothGatt != null) {
                        mHRBluetoothGatt.disconnect();
                        mHRBluetoothGatt.close();
                        mHRBluetoothGatt = null;
                    }
                    if (gattType == BLUETOOTH_CS_DEVICE && mCSBluetoothGatt != null) {
                        mCSBluetoothGatt.disconnect();
                        mCSBluetoothGatt.close();
                        mCSBluetoothGatt = null;
                    }
                    if (gattType == BLUETOOTH_CS_SINGLE_DEVICE && mSingleBluetoothGatt != null) {
                        mSingleBluetoothGatt.disconnect();
                        mSingleBluetoothGatt.close();
                        mSingleBluetoothGatt = null;
                    }
                    this.isAutoConnect = true;
                    this.reScanObserver = true;
                    scanning();
                    startReScanObserver();
                }
            }
            LogUtil.i(TAG, "reconnect thread fininshed");
        };
        // reconnectTimer is one field read by every reconnect thread. Resetting it here before a
        // new thread starts also resets the count of any loop still running.
        reconnectTimer = 0;
        new Thread(r).start();
    }

    /**
     * Arms a one-shot task that runs 300000 ms (five minutes) later. It rescans if reScanObserver
     * is still true, some role is disconnected, and the adapter reports no discovery in progress.
     * Each call creates a new Timer and stores it in scanTimer, and cancelTimer cancels the one
     * stored there.
     */
    private void startReScanObserver() {
        scanTimer = new Timer();
        scanTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (reScanObserver && isNeedScan()) {
                    if (mBluetoothAdapter != null) {
                        if (!mBluetoothAdapter.isDiscovering()) {
                            LogUtil.e(TAG, "10分钟的扫描机制开始啦");
                            scanning();
                        }
                    }
                }
            }
        };
        scanTimer.schedule(scanTimerTask, 300000);
    }

    /**
     * Called by stop. cancel drops the pending rescan task and ends the timer's thread.
     */
    public void cancelTimer() {
        if (null != scanTimer) {
            scanTimer.cancel();
            scanTimer.purge();
            scanTimer = null;
        }
    }

    /**
     * True if any of the three roles is disconnected. Because states start at 0, which equals
     * STATE_DISCONNECTED, an unused role keeps this true. For example, an HR-only setup with no
     * cadence sensor always needs a scan by this test.
     */
    private boolean isNeedScan() {
        if (mHRConnectionState == BluetoothGatt.STATE_DISCONNECTED
                || mCSConnectionState == BluetoothGatt.STATE_DISCONNECTED
                || mCSConnectionState2 == BluetoothGatt.STATE_DISCONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Decoding depends only on the device name, so a device that reports a null name is never
     * decoded.
     */
    private boolean isNeedDecode(String deviceName) {
        return HR_DEVICE_NAME.equals(deviceName) || CS_DEVICE_NAME.equals(deviceName);
    }

    // 蓝牙回调
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            LogUtil.e("=======status:" + status, "=====newStatus:" + newState + "====");

            int gattState = 0;// 断开时需要重连的连接类型：0 无，1 心率，2 踏频，3 第二个踏频
            // On connect, the device address is matched against the routing addresses in the order
            // HR, first cadence, second cadence. For the first match, the state is recorded, the
            // listener is told, and service discovery starts on that role's stored GATT object.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                LogUtil.e("已经连接到的Mac地址------", gatt.getDevice().getAddress());
                if (null != HRDeviceAddress && HRDeviceAddress.equals(gatt.getDevice().getAddress())) {
                    LogUtil.e("HRDeviceAddress-----", "discoverServices");
                    mHRConnectionState = BluetoothGatt.STATE_CONNECTED;
                    if (null != listener) {
                        listener.connectorStatChanged(gatt.getDevice(),
                                BLUETOOTH_HR_DEVICE, mHRConnectionState, 0);
                    }
                    mHRBluetoothGatt.discoverServices();
                } else if (null != CSDeviceAddress && CSDeviceAddress.equals(gatt.getDevice().getAddress())) {
                    LogUtil.e("CSDeviceAddress1-----", "discoverServices");
                    mCSConnectionState = BluetoothGatt.STATE_CONNECTED;
                    if (null != listener) {
                        listener.connectorStatChanged(gatt.getDevice(),
                                BLUETOOTH_CS_DEVICE, mCSConnectionState, 0);
                    }
                    // When both cadence addresses name one sensor, its connection also marks the
                    // second role connected and reports it as BLUETOOTH_CS_SINGLE_DEVICE, because
                    // that sensor supplies both cadence and speed.
                    if (CSDeviceAddress.equals(CSDeviceAddress2)) {
                        mCSConnectionState2 = BluetoothGatt.STATE_CONNECTED;
                        if (null != listener) {
                            listener.connectorStatChanged(gatt.getDevice(),
                                    BLKBlueToothConnector.BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                        }
                    }
                    mCSBluetoothGatt.discoverServices();
                } else if (null != CSDeviceAddress2 && !CSDeviceAddress2.equals(CSDeviceAddress) && CSDeviceAddress2.equals(gatt.getDevice().getAddress())) {
                    LogUtil.e("CSDeviceAddress2-----", "discoverServices");
                    mCSConnectionState2 = BluetoothGatt.STATE_CONNECTED;
                    if (null != listener) {
                        listener.connectorStatChanged(gatt.getDevice(),
                                BLKBlueToothConnector.BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                    }
                    mSingleBluetoothGatt.discoverServices();
                }

                // Stops scanning and disarms the rescan task once every device the scope wants is
                // connected. Scope 1 needs HR. Scope 2 needs each non-empty cadence address
                // connected, and is true when both are empty. Scope 3 needs HR plus the same
                // cadence rule. For example, scope 2 with only CSDeviceAddress set stops as soon
                // as mCSConnectionState is connected.
                if (mScanScope == BLUETOOTH_HR_DEVICE && (mHRConnectionState == BluetoothGatt.STATE_CONNECTED)
                        || mScanScope == BLUETOOTH_CS_DEVICE &&
                        (!StringUtil.isEmpty(CSDeviceAddress) && !StringUtil.isEmpty(CSDeviceAddress2) ? (mCSConnectionState == BluetoothGatt.STATE_CONNECTED && mCSConnectionState2 == BluetoothGatt.STATE_CONNECTED) :
                                !StringUtil.isEmpty(CSDeviceAddress) && StringUtil.isEmpty(CSDeviceAddress2) ? mCSConnectionState == BluetoothGatt.STATE_CONNECTED :
                                        !StringUtil.isEmpty(CSDeviceAddress2) && StringUtil.isEmpty(CSDeviceAddress) ? mCSConnectionState2 == BluetoothGatt.STATE_CONNECTED :
                                                StringUtil.isEmpty(CSDeviceAddress2) && StringUtil.isEmpty(CSDeviceAddress)) ||
                        mScanScope == SCAN_BLUETOOTH_DEVICE_ALL &&
                                (mHRConnectionState == BluetoothGatt.STATE_CONNECTED &&

                                        (!StringUtil.isEmpty(CSDeviceAddress) && !StringUtil.isEmpty(CSDeviceAddress2) ? (mCSConnectionState == BluetoothGatt.STATE_CONNECTED && mCSConnectionState2 == BluetoothGatt.STATE_CONNECTED) :
                                                !StringUtil.isEmpty(CSDeviceAddress) && StringUtil.isEmpty(CSDeviceAddress2) ? mCSConnectionState == BluetoothGatt.STATE_CONNECTED :
                                                        !StringUtil.isEmpty(CSDeviceAddress2) && StringUtil.isEmpty(CSDeviceAddress) ? mCSConnectionState2 == BluetoothGatt.STATE_CONNECTED :
                                                                StringUtil.isEmpty(CSDeviceAddress2) && StringUtil.isEmpty(CSDeviceAddress))
                                )) {
                    reScanObserver = false;
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
                LogUtil.i(TAG, "Connected to GATT server.");
                LogUtil.i(TAG, "Attempting to start service discovery:");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.e(TAG, "Disconnected from GATT server.");
                // reScanObserver goes back to true so a pending rescan task may run. The matched
                // role's state becomes disconnected and its isConnecting flag is reset, so the
                // scan callback can schedule a new connect. gattState records which connection to
                // retry.
                reScanObserver = true;
                //蓝牙断开连接要开启自动扫描机制
                if (null != HRDeviceAddress
                        && (gatt.getDevice().getAddress()).equals(HRDeviceAddress)) {
                    mHRConnectionState = BluetoothGatt.STATE_DISCONNECTED;
                    isConnectingHR = true;
                    gattState = 1;
                    if (null != listener) {
                        listener.connectorStatChanged(gatt.getDevice(),
                                BLUETOOTH_HR_DEVICE, mHRConnectionState, 0);
                    }
                } else if (null != CSDeviceAddress
                        && (gatt.getDevice().getAddress()).equals(CSDeviceAddress)) {
                    LogUtil.e(TAG, "踏频器断开了-----------------------------------------");
                    mCSConnectionState = BluetoothGatt.STATE_DISCONNECTED;
                    isConnectingCS = true;
                    gattState = 2;
                    if (null != listener) {
                        listener.connectorStatChanged(gatt.getDevice(),
                                BLUETOOTH_CS_DEVICE, mCSConnectionState, 0);
                    }
                    // For a combined sensor listed under both cadence addresses, the second role
                    // is also marked disconnected, but only the first connection is retried.
                    if (null != CSDeviceAddress && CSDeviceAddress.equals(CSDeviceAddress2)) {
                        mCSConnectionState2 = BluetoothGatt.STATE_DISCONNECTED;
                        if (null != listener) {
                            listener.connectorStatChanged(gatt.getDevice(),
                                    BLKBlueToothConnector.BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                        }
                    }

                } else if (null != CSDeviceAddress2 && !CSDeviceAddress2.equals(CSDeviceAddress) && (gatt.getDevice().getAddress()).equals(CSDeviceAddress2)) {
                    mCSConnectionState2 = BluetoothGatt.STATE_DISCONNECTED;
                    gattState = 3;
                    isConnectingCS2 = true;
                    if (null != listener) {
                        listener.connectorStatChanged(gatt.getDevice(),
                                BLKBlueToothConnector.BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                    }
                }
                // A reconnect thread starts for each disconnect while the connector is working,
                // even when no role matched (gattState 0).
                if (isWorking) {
                    runReconnectThread(gatt.getDevice().getAddress(), gattState);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Walks every characteristic of every service. Battery characteristics are stored per
            // role by address. Heart-rate and cycling measurement characteristics get
            // notifications enabled, so data reaches onCharacteristicChanged only after this
            // callback. A battery characteristic on the second cadence sensor is stored only if
            // its address equals CSDeviceAddress.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 遍历获取BLE服务（service）
                for (BluetoothGattService gattService : gatt.getServices()) {
                    LogUtil.e("onServicesDiscovered", "service:=======" + gattService.getUuid() + "==========");
                    //获取BLE服务下所有的特征值（Characteristic）
                    for (BluetoothGattCharacteristic gattChara : gattService.getCharacteristics()) {
                        // 获取特征值的UUID
                        String uuidString = gattChara.getUuid().toString();
                        LogUtil.i(TAG, "characteristic:=======" + uuidString + "==========");
                        //char 0000fd09-0000-1000-8000-00805f9b34fb -------P
                        //char 0000fd0a-0000-1000-8000-00805f9b34fb-------E

                        if ("0000fd09-0000-1000-8000-00805f9b34fb".equals(uuidString)) {
                            heartNotifyCharacteristic = gattChara;
                            LogUtil.e(TAG, "======= heart value notify==========");
                        }
                        if ("0000fd0a-0000-1000-8000-00805f9b34fb".equals(uuidString)) {
                            heartValueCharacteristic = gattChara;
                            LogUtil.e(TAG, "======= heart value write==========");
                        }
                        if ("00002a19-0000-1000-8000-00805f9b34fb".equals(uuidString)) {
                            if (gatt.getDevice().getAddress().equals(HRDeviceAddress)) {
                                HRbatteryCharacteristic = gattChara;
                            } else if (gatt.getDevice().getAddress().equals(CSDeviceAddress)) {
                                CSbatteryCharacteristic = gattChara;
                            }
                        }
                        if ("00002a37-0000-1000-8000-00805f9b34fb".equals(uuidString)) {
                            setCharacteristicNotification(gatt, gattChara, true);
                            LogUtil.i(TAG, "======= heart_rate notify==========");
                        }
                        if ("00002a5b-0000-1000-8000-00805f9b34fb".equals(uuidString)) {
                            setCharacteristicNotification(gatt, gattChara, true);
                            LogUtil.i(TAG, "======= csc notify==========");
                        }
                    }
                }
            } else {
                LogUtil.w(TAG, "onServicesDiscovered received: " + status);
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.i(TAG, "===========onCharacteristicRead=============");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Battery level is the first byte, read as an unsigned 8-bit value. Reads started
                // by readHRBatteryLevel or readCSBatteryLevel end here and are reported per device
                // address.
                if ("00002a19-0000-1000-8000-00805f9b34fb".equals(
                        characteristic.getUuid().toString())) {
                    final int batteryLevel = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    LogUtil.e(TAG, "BATTERY_LEVEL ===>" + batteryLevel);
                    if (null != listener) {
                        listener.batteryUpdate(gatt.getDevice().getAddress(), batteryLevel);
                    }
                } else if ("0000fd09-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                    LogUtil.e(TAG, "BluetoothGattCharacteristic");
                }
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.e("onCharacteristicWrite", "--------write success----- status:" + status);
        }

        //读取到远端设备的信号强度
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            System.out.println("rssi = " + rssi);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            System.out.println(
                    "onDescriptorWriteonDescriptorWrite = " + status + ", descriptor =" + descriptor
                            .getUuid().toString());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            LogUtil.e(TAG, "=======onCharacteristicChanged======\n");
            // Cadence notifications are routed by address. A sensor listed under both cadence
            // addresses feeds lastDeviceInfo and reports both cadence and speed. The first sensor
            // alone reports cadence from lastDeviceInfo, and the second alone reports speed from
            // lastDeviceInfo2. Each new sample is stored as the last one after the calculation.
            if ("00002a5b-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                LogUtil.e("UUID-Type", "踏频通道---------------------------------------------------");
                LogUtil.e("MAC-Address", gatt.getDevice().getAddress());

                // Synchronizes on the characteristic object passed in, so notifications for the
                // same characteristic are handled one at a time.
                synchronized (characteristic) {
                    if (gatt.getDevice().getAddress().equals(CSDeviceAddress) && gatt.getDevice().getAddress().equals(CSDeviceAddress2)) {
                        long baseCode = getCSBaseCode(gatt.getDevice().getAddress());
                        BLKBlueToothCadenceData deviceInfo = decodeCSData(
                                isNeedDecode(gatt.getDevice().getName()), characteristic,
                                baseCode);
                        if (lastDeviceInfo != null) {
                            BLKBlueToothCadenceInfo calcResult = calcCadenceInfo(deviceInfo,
                                    lastDeviceInfo);
                            if (null != listener) {
                                listener.cadenceUpdate(gatt.getDevice().getAddress(), calcResult);
                                listener.singleSpeedUpdate(gatt.getDevice().getAddress(), calcResult);
                            }
                        }
                        lastDeviceInfo = deviceInfo;
                    } else if (gatt.getDevice().getAddress().equals(CSDeviceAddress)) {
                        long baseCode = getCSBaseCode(gatt.getDevice().getAddress());
                        BLKBlueToothCadenceData deviceInfo = decodeCSData(
                                isNeedDecode(gatt.getDevice().getName()), characteristic,
                                baseCode);
                        if (lastDeviceInfo != null) {
                            BLKBlueToothCadenceInfo calcResult = calcCadenceInfo(deviceInfo,
                                    lastDeviceInfo);
                            if (null != listener) {
                                listener.cadenceUpdate(gatt.getDevice().getAddress(), calcResult);
                            }
                        }
                        lastDeviceInfo = deviceInfo;
                    } else if (gatt.getDevice().getAddress().equals(CSDeviceAddress2)) {
                        long baseCode = getCSBaseCode(gatt.getDevice().getAddress());
                        BLKBlueToothCadenceData deviceInfo = decodeCSData(
                                isNeedDecode(gatt.getDevice().getName()), characteristic,
                                baseCode);
                        if (lastDeviceInfo2 != null) {
                            BLKBlueToothCadenceInfo calcResult = calcCadenceInfo(deviceInfo,
                                    lastDeviceInfo2);
                            if (null != listener) {
                                listener.singleSpeedUpdate(gatt.getDevice().getAddress(), calcResult);
                            }
                        }
                        lastDeviceInfo2 = deviceInfo;
                    }
                }
            }
            if ("00002a37-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                LogUtil.i(TAG, "HEART_RATE_MEASUREMENT received===");
                // The value format is chosen from bit 0 of the characteristic's property flags,
                // and the heart rate is read at offset 1 in that format.
                int flag = characteristic.getProperties();
                int format;
                if ((flag & 0x01) != 0) {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                    LogUtil.d(TAG, "Heart rate format UINT16.");
                } else {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                    LogUtil.d(TAG, "Heart rate format UINT8.");
                }
                int heartRate = characteristic.getIntValue(format, 1);
                // Zero readings are dropped. Other readings from devices with a matching name are
                // XOR-decoded with the HR base code before the listener sees them.
                if (heartRate > 0) {
                    if (isNeedDecode(gatt.getDevice().getName())) {
                        heartRate = decodeHRData(heartRate, gatt.getDevice().getAddress());
                    }
                    if (null != listener) {
                        listener.heartRateUpdate(gatt.getDevice().getAddress(), heartRate);
                    }
                }
            }

            if ("0000fd09-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                LogUtil.i(TAG, "HEART_VALUE_NOTIFY");
            }
            // Battery notifications are handled like reads, though setup in this class enables
            // notifications only for the two measurement characteristics.
            if ("00002a19-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                final int batteryLevel = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                LogUtil.i(TAG, "BATTERY_LEVEL ===>" + batteryLevel);
                if (null != listener) {
                    listener.batteryUpdate(gatt.getDevice().getAddress(), batteryLevel);
                }
            }
        }
    };

    /**
     * Uses the constructing thread's Looper, so the delayed connects scheduled by the scan
     * callback run on that thread.
     */
    final Handler handler = new Handler();

    private boolean isConnectingCS = true;
    private boolean isConnectingCS2 = true;

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the standard
        // Client Characteristic Configuration descriptor (0x2902) so the remote device starts
        // sending. A characteristic without that descriptor gets only the local flag. The gatt
        // argument decides which device is configured; the adapter check only confirms that init
        // has run.
        if (mBluetoothAdapter == null || gatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);

        // 获取descripter，使能Notification功能
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            System.out.println("write descriptor");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Only starts the read; the value arrives later through onCharacteristicRead.
     */
    public boolean readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return gatt.readCharacteristic(characteristic);
    }

    /**
     * Needs an HR connection whose discovery found the write characteristic. Returns false
     * otherwise, or when writeCharacteristic refuses.
     */
    public boolean writeHeartCharacteristic(int value) {
        if (mHRBluetoothGatt != null && heartValueCharacteristic != null) {
            return writeCharacteristic(mHRBluetoothGatt, heartValueCharacteristic, value);
        }
        return false;
    }

    public void setHeartNotifyCharacteristic() {
        if (mHRBluetoothGatt != null && heartNotifyCharacteristic != null) {
            setCharacteristicNotification(mHRBluetoothGatt, heartNotifyCharacteristic, true);
        }
    }

    /**
     * Writes through mHRBluetoothGatt, whatever connection was passed to the public overload. The
     * write happens only if the characteristic's properties allow write or write-without-response.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mHRBluetoothGatt == null || characteristic == null) return false;
        final int charaProp = characteristic.getProperties();
        if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }
        return mHRBluetoothGatt.writeCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int speed) {
        // Builds the packet A2 05 08 <speed> <checksum>, where the checksum is 175 + speed cut to
        // its last two hex digits. Speed 16 gives 191 = BF, so the packet is A2050810BF. Speed 100
        // gives 275 = 0x113, cut to 13, so the packet is A205086413. The speed field is two hex
        // digits only for 0 to 255.
        String speedStr = String.format("%02X", speed);
        // 校验位：0xA2 + 0x05 + 0x08 + speed，只保留最后两位
        String detail = Integer.toHexString(175 + speed).toUpperCase();
        String endStr = "A20508" + speedStr + (detail.length() > 2 ? detail.substring(1) : detail);
        byte[] bys = GibikeUtils.hexStringToByte(endStr);
        characteristic.setValue(bys);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return writeCharacteristic(characteristic);
    }

    /**
     * 读取心率Battery
     */
    public boolean readHRBatteryLevel() {
        // Returns false before service discovery has found the battery characteristic. A true
        // return only means the read was queued; the value arrives in onCharacteristicRead.
        if (mBluetoothAdapter == null || mHRBluetoothGatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        if (HRbatteryCharacteristic == null) {
            LogUtil.w(TAG, "HRbatteryCharacteristic not ready");
            return false;
        }
        return readCharacteristic(mHRBluetoothGatt, HRbatteryCharacteristic);
    }

    /**
     * 读取踏频Battery
     */
    public boolean readCSBatteryLevel() {
        // Works like readHRBatteryLevel but covers only the first cadence sensor; there is no
        // battery read for the second.
        if (mBluetoothAdapter == null || mCSBluetoothGatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        if (CSbatteryCharacteristic == null) {
            LogUtil.w(TAG, "CSbatteryCharacteristic not ready");
            return false;
        }
        return readCharacteristic(mCSBluetoothGatt, CSbatteryCharacteristic);
    }

    /**
     * Adds and subtracts the six address bytes, adds 0xA1 and keeps the low 8 bits. For
     * 01:02:03:04:05:06, 1+2-3+4+5-6 = 3, plus 161 = 164. A negative sum still lands in 0 to 255
     * because of the mask. The address must have exactly six colon-separated hex bytes, or the
     * array index or the parse throws.
     */
    private int getHRBasedCode(String HRaddress) {
        int[] address = new int[6];
        String[] str = HRaddress.split(":");
        int i = 0;
        for (String s : str) {
            address[i++] = Integer.parseInt(s, 16);
        }
        int baseCode = address[0] + address[1] - address[2] + address[3] + address[4] - address[5]
                + 0xA1;
        baseCode = baseCode & 0xff;
        return baseCode;
    }

    /**
     * Works on 16-bit words taken from fixed positions of an AA:BB:CC:DD:EE:FF address. It
     * computes AABB - CCDD + EEFF masked to 16 bits, adds 0xBABD and masks again, then swaps the
     * two bytes. For 01:02:03:04:05:06: 0x0102 - 0x0304 + 0x0506 = 0x0304, plus 0xBABD = 0xBDC1,
     * swapped to 0xC1BD = 49597.
     */
    private long getCSBaseCode(String CSaddress) {
        String A1_0 = CSaddress.substring(0, 2);
        String A1_1 = CSaddress.substring(3, 5);
        String A1_2 = CSaddress.substring(6, 8);
        String A1_3 = CSaddress.substring(9, 11);
        String A1_4 = CSaddress.substring(12, 14);
        String A1_5 = CSaddress.substring(15);

        int A1_2_num = Integer.parseInt(A1_0 + A1_1, 16) - Integer.parseInt(A1_2 + A1_3, 16);
        LogUtil.e(TAG, "A1_2:" + Integer.toHexString(A1_2_num));

        A1_2_num += Integer.parseInt(A1_4 + A1_5, 16);
        A1_2_num &= 0xffff;
        LogUtil.e(TAG, "A1_23:" + Integer.toHexString(A1_2_num));

        A1_2_num += Integer.parseInt("BABD", 16);
        A1_2_num &= 0xffff;
        LogUtil.e(TAG, "A1_23B:" + Integer.toHexString(A1_2_num));

        A1_2_num &= 0xffff;
        LogUtil.e(TAG, "AB:" + Integer.toHexString(A1_2_num));
        String A1_2_3_h = changelocation(String.format("%04x", A1_2_num));

        return Integer.parseInt(A1_2_3_h, 16);
    }

    /**
     * Swaps the two bytes of a four-digit hex string, so bdc1 becomes c1bd. It relies on exactly
     * four digits, which the %04x format guarantees for a value masked to 16 bits.
     */
    private String changelocation(String num) {
        return num.substring(2) + num.substring(0, 2);
    }

    /**
     * XOR with the 8-bit base code, so applying it twice restores the input. A reading of 200
     * (0xC8) with base code 164 (0xA4) decodes to 0x6C = 108.
     */
    private int decodeHRData(int HRcipher, String HRaddress) {
        int baseCode = getHRBasedCode(HRaddress);
        int hrValue = HRcipher ^ baseCode;

        LogUtil.i(TAG, "basecode=" + baseCode + ",value=" + HRcipher + ",decoded=" + hrValue);
        return hrValue;
    }

    /**
     * Returns all four counters, with zeros for any set that the flag byte at offset 0 marks as
     * absent. When needDecode is true, each 16-bit field is XORed with baseCode.
     */
    private BLKBlueToothCadenceData decodeCSData(
            boolean needDecode,
            BluetoothGattCharacteristic characteristic,
            long baseCode) {
        long wheelCycles, wheelInterval, cadenceCycles, cadenceInterval;
        String data1Str;
        // flag：1/5 只有车轮数据，2/6 只有踏频数据，3/7 两者都有
        int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // Wheel-only packets carry a 32-bit cumulative wheel count at offset 1 and a 16-bit event
        // time at offset 5.
        if (flag != 1 && flag != 5) {
            wheelCycles = 0;
            wheelInterval = 0;
        } else {
            long data1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            wheelInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
            LogUtil.v(TAG, "original aWheelNum:" + Long.toHexString(data1)
                    + " original awheelTime:" + Long.toHexString(wheelInterval));

            //GATT传输的数据都是小端模式的字节流
            data1Str = Long.toHexString(data1);    //16进制
            // Long.toHexString drops leading zeros, so the string is padded to eight digits before
            // it is split into 16-bit halves. For example, 0x12345 becomes 00012345, giving high
            // 0x0001 and low 0x2345, so wheelCycles = 9029 + 65536 = 74565.
            if (data1Str.length() < 8) {
                LogUtil.e(TAG, "data1Str=" + data1Str);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 8 - data1Str.length(); i++) {
                    sb.append("0");
                }
                data1Str = sb.toString() + data1Str;
            }
            long aHeight = Long.parseLong(data1Str.substring(0, 4), 16);
            long aLow = Long.parseLong(data1Str.substring(4), 16);

            // Each 16-bit half and the wheel time are XORed separately with the base code before
            // the halves are recombined.
            if (needDecode) {
                aHeight = aHeight ^ baseCode;
                aLow = aLow ^ baseCode;
                wheelInterval = wheelInterval ^ baseCode;
            }
            wheelCycles = aLow + (aHeight * 65536);
        }

        if (flag != 2 && flag != 6) {
            cadenceCycles = 0;
            cadenceInterval = 0;
        } else {
            // Cadence-only packets carry a 16-bit crank count at offset 1 and a 16-bit event time
            // at offset 3.
            cadenceCycles = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
            cadenceInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);

            if (needDecode) {
                cadenceCycles = cadenceCycles ^ baseCode;
                cadenceInterval = cadenceInterval ^ baseCode;
            }
        }

        // Packets with both sets put wheel data at offsets 1 to 6 and crank data at 7 to 10. The
        // branches above left all four values at 0 for these flags, and this block fills them. Any
        // flag outside 1 to 3 and 5 to 7 leaves every value at 0.
        if (flag == 3 || flag == 7) {
            long data1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            wheelInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
            cadenceCycles = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);
            cadenceInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 9);

            data1Str = Long.toHexString(data1);
            if (data1Str.length() < 8) {
                LogUtil.e(TAG, "data1Str=" + data1Str);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 8 - data1Str.length(); i++) {
                    sb.append("0");
                }
                data1Str = sb.toString() + data1Str;
            }
            long aHeight = Long.parseLong(data1Str.substring(0, 4), 16);
            long aLow = Long.parseLong(data1Str.substring(4), 16);

            if (needDecode) {
                aHeight = aHeight ^ baseCode;
                aLow = aLow ^ baseCode;
                wheelInterval = wheelInterval ^ baseCode;
            }
            wheelCycles = aLow + (aHeight * 65536);
            if (needDecode) {
                cadenceCycles = cadenceCycles ^ baseCode;
                cadenceInterval = cadenceInterval ^ baseCode;
            }
        }

        BLKBlueToothCadenceData deviceInfo = new BLKBlueToothCadenceData(wheelCycles,
                wheelInterval,
                cadenceCycles,
                cadenceInterval);

        LogUtil.i(TAG, "wheelCycles:" + deviceInfo.getWheelCycles()
                + ",wheelInterval:" + deviceInfo.getWheelInterval()
                + ",cadenceCycles:" + deviceInfo.getCadenceCycles()
                + ",CadenceInterval:" + deviceInfo.getCadenceInterval());

        return deviceInfo;
    }

    private long _lastCadence;
    /**
     * calcCadenceInfo divides this by 1000. Given in millimetres, that yields distance in metres
     * and speed in m/s, the unit of the limit of 27 there.
     */
    private int circumference = 2010;//车轮周长
    public void setCirumference(int cir){
        circumference = cir;
    }

    /**
     * Derives cadence, speed, distance and duration from two consecutive samples of the same
     * sensor. Event times count 1/1024 s and wrap at 16 bits. Wheel counts wrap at 32 bits and
     * crank counts at 16 bits.
     */
    private BLKBlueToothCadenceInfo calcCadenceInfo(
            BLKBlueToothCadenceData currentData,
            BLKBlueToothCadenceData lastData) {
        //计算转速
        long bulrtime = currentData.getCadenceInterval() < lastData.getCadenceInterval() ? 65536 + currentData.getCadenceInterval() : currentData.getCadenceInterval();
        // A current value below the last one means the counter wrapped, so 65536 is added back.
        // For example, times 65000 then 500 give 66036 - 65000 = 1036 ticks, about 1.0117 s, and a
        // crank count going from 100 to 102 gives round(2 × 60 / 1.0117) = 119 rpm. Equal times
        // give a period of 0 and a cadence of 0.
        long burltime = currentData.getCadenceCycles() < lastData.getCadenceCycles() ? 65536 + currentData.getCadenceCycles() : currentData.getCadenceCycles();
        double period = (double) (bulrtime - lastData.getCadenceInterval()) / 1024.0;
        long cadence = 0;
        if (period > 0)
            cadence = Math.round((double) (burltime - lastData.getCadenceCycles()) * 60 / period);

        //过滤一些超高的数据
        cadence = cadence > 200 ? 0 : cadence;
        //若踏频为0则使用上一次的值，记录的是本次计算出的值
        long lastCadence = _lastCadence;
        // Readings above 200 rpm were just set to 0. A zero falls back to the previous result, but
        // _lastCadence stores the new raw value, so only one zero in a row is masked: 80 then 0
        // reports 80, and a further 0 reports 0. _lastCadence is one field shared by every
        // sensor's calculation.
        _lastCadence = cadence;
        cadence = cadence == 0 ? lastCadence : cadence;

        //计算速度
        long wheelRevolutionNum = currentData.getWheelInterval() < (double) lastData.getWheelInterval() ? 65536 + currentData.getWheelInterval() : currentData.getWheelInterval();
        // Distance is wheel revolutions times circumference / 1000, and duration is wheel-time
        // ticks / 1024. Each stays 0 when the last sample's counter is 0, which includes packets
        // without wheel data. For example, 3 revolutions with the default 2010 give 6.03, and over
        // 1024 ticks (1 s) that is a speed of 6.03.
        long wheelRNum = currentData.getWheelCycles() < (double) lastData.getWheelCycles() ? (long) 4294967296.0 + currentData.getWheelCycles() : currentData.getWheelCycles();
        double distance = 0;
        if ((lastData.getWheelCycles() > 0)) {
            distance = ((double) wheelRNum - lastData.getWheelCycles()) * circumference / 1000;
        }
        double duration = 0;
        if (lastData.getWheelInterval() > 0) {
            duration = ((double) wheelRevolutionNum - lastData.getWheelInterval()) / 1024;
        }
        double speed = 0;
        if (duration > 0) {
            speed = distance / duration;
        }
        //过滤一些不可能的数据(>=27m/s即为97km/h)
        if (speed >= 27) {
            // All three values are zeroed together, so a rejected sample adds no distance or time
            // either.
            distance = 0;
            duration = 0;
            speed = 0;
        }

        LogUtil.i(TAG, "distance:" + distance + ",speed:" + speed + ",cadence:" + cadence + ",duration:" + duration);

        // The timestamp is taken when the calculation runs, not from the sensor.
        BLKBlueToothCadenceInfo calcResult = new BLKBlueToothCadenceInfo(cadence, speed, distance, duration, System.currentTimeMillis());

        return calcResult;
    }

}
