/*
 * Manages Bluetooth LE links to up to three sensors, one heart-rate sensor and two cycling
 * speed/cadence sensors, and turns their notifications into heart rate, cadence, speed, distance
 * and battery callbacks on a BlueToothConnectorListener. A caller runs init, may set default
 * addresses, then calls startScanWithDeviceType. The scan callback reports each find and, in
 * auto-connect mode, posts a delayed connectDevice through the Handler for each matching address.
 * The GATT callback tracks per-slot connection state, discovers services, enables notifications
 * and decodes readings, XOR-unmasking those from two named sensor models. On disconnect it starts
 * a reconnect thread that may fall back to a fresh scan plus a five-minute rescan timer. State
 * fields are read and written by the Bluetooth callback threads, the Handler, the reconnect thread
 * and the scan-stop thread; stop tears down the scan, all three GATT connections and the timer.
 */
package cn.cydavex.blackbirdinternational.module.device.ble;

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

import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BlueToothConnector {
    private final String TAG = "BLKBlueToothConnector";

    private Context context;
    /**
     * May be null; every notification site checks it before calling, so events are dropped while
     * it is unset.
     */
    private BlueToothConnectorListener listener;

    /**
     * Values for mScanScope, set by startScanWithDeviceType; scanning picks its service filter
     * from them, and both the scan callback and the connection-complete test branch on them.
     */
    public final static int SCAN_BLUETOOTH_HR_DEVICE_ONLY = 1;
    public final static int SCAN_BLUETOOTH_CS_DEVICE_ONLY = 2;
    public final static int SCAN_BLUETOOTH_DEVICE_ALL = 3;

    /**
     * Device kinds passed to listener.connectorStatChanged and to runReconnectThread;
     * connectDevice handles only the first two, and reaches the single-sensor connection through
     * the CS kind with slot 2.
     */
    public static final int BLUETOOTH_HR_DEVICE = 1;
    public static final int BLUETOOTH_CS_DEVICE = 2;
    public static final int BLUETOOTH_CS_SINGLE_DEVICE = 3;

    /**
     * True between startScanWithDeviceType and stop; the reconnect loop and the disconnect handler
     * keep trying only while it is set.
     */
    private boolean isWorking = false;
    /**
     * When true, the scan callback connects on its own to the default addresses; when false, it
     * only reports finds. runReconnectThread forces it to true before a fallback rescan.
     */
    private boolean isAutoConnect = false;
    /**
     * Armed on every disconnect and by the fallback rescan, cleared once the scope's devices are
     * all connected; the five-minute timer task rescans only while it is set.
     */
    private boolean reScanObserver = false;
    /**
     * Seconds the reconnect thread may spend: it makes reConnectTime / 10 attempts, so 60 gives 6,
     * and any value under 10 gives none.
     */
    private int reConnectTime = 60;
    /**
     * Seconds a scan runs before its stop thread ends it. -1 lets the scan run on and also enables
     * the fallback rescan after failed reconnects; 0 leaves the scan running without that
     * fallback.
     */
    private int scanTime = 60;

    public static final int BLUETOOTH_DEVICE_STATE_DISCONNECTED = 0;
    public static final int BLUETOOTH_DEVICE_STATE_DISCOVERED = 1;
    public static final int BLUETOOTH_DEVICE_STATE_CONNECTED = 2;


    /**
     * Per-slot state for the HR sensor, the first CS sensor and the second CS sensor. DISCOVERED
     * is set by the scan callback, CONNECTED and DISCONNECTED by onConnectionStateChange; the
     * reconnect and rescan logic read them.
     */
    private int mHRConnectionState = BLUETOOTH_DEVICE_STATE_DISCONNECTED;
    private int mCSConnectionState = BLUETOOTH_DEVICE_STATE_DISCONNECTED;
    private int mCSConnectionState2 = BLUETOOTH_DEVICE_STATE_DISCONNECTED;
    /**
     * Stays 0 until a scan is started; with 0, scanning starts no scan at all.
     */
    private int mScanScope;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * One GATT handle per slot. connectDevice reuses a non-null handle and creates one otherwise,
     * and the reconnect thread closes and nulls a handle before each attempt so that a fresh one
     * is made.
     */
    private BluetoothGatt mHRBluetoothGatt;
    private BluetoothGatt mCSBluetoothGatt;
    private BluetoothGatt mSingleBluetoothGatt;

    /**
     * Filled by onServicesDiscovered from whichever connected device exposes the UUIDs, so the
     * last device to report one wins; the two battery handles are split by address, HR versus
     * first CS sensor.
     */
    private BluetoothGattCharacteristic heartNotifyCharacteristic;
    private BluetoothGattCharacteristic heartValueCharacteristic;
    private BluetoothGattCharacteristic HRbatteryCharacteristic;
    private BluetoothGattCharacteristic CSbatteryCharacteristic;

    private Timer scanTimer;
    private TimerTask scanTimerTask;

    /**
     * Raw cadence from the previous calcCadenceInfo call, shared by both CS sensors, used to hide
     * a single zero reading.
     */
    private long _lastCadence;

    /**
     * Addresses the scan callback auto-connects to, set through setHRAndCSAddress.
     */
    private String defaultHRAddress;
    private String defaultCSAddress;
    private String defaultCSAddress2;

    /**
     * Addresses onConnectionStateChange, onServicesDiscovered and onCharacteristicChanged use to
     * decide which slot a GATT event belongs to; set by startScanWithDeviceType and, for HR and
     * non-auto CS, by connectDevice.
     */
    private String HRDeviceAddress;
    private String CSDeviceAddress;
    private String CSDeviceAddress2;

    /**
     * Previous decoded CSC reading per sensor. The first notification only stores a baseline,
     * because calcCadenceInfo needs two readings to take differences.
     */
    private BlueToothCadenceData lastDeviceInfo = null;
    private BlueToothCadenceData lastDeviceInfo2 = null;

    /**
     * One-shot guards so repeated advertisements of the same device schedule a single connect; the
     * scan callback clears each one, and it is set again when that slot disconnects.
     */
    private boolean isConnectingHR = true;
    private boolean isConnectingCS = true;
    private boolean isConnectingCS2 = true;

    /**
     * Only devices advertising exactly these names have their readings XOR-unmasked; see
     * isNeedDecode.
     */
    private final static String HR_DEVICE_NAME = "Blackbird HR Sensor";
    private final static String CS_DEVICE_NAME = "Blackbird C1 Sensor";


    /**
     * Runs on each LE advertisement. In auto-connect mode each default address is checked on its
     * own, so one device can match several slots; the second CS address is skipped when it equals
     * the first, so a combined sensor gets a single connection. The connect is posted with a delay
     * through handler instead of being made inside the scan callback.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            LogUtil.e(TAG, device.getName() + " -- " + device.getAddress());
            // 搜寻到 心跳和踏频设备
            if (isAutoConnect) {

                if (defaultHRAddress != null && defaultHRAddress.equals(device.getAddress())) {
                    mHRConnectionState = BLUETOOTH_DEVICE_STATE_DISCOVERED;
                    if (listener != null) {
                        listener.connectorStatChanged(device, BLUETOOTH_HR_DEVICE, mHRConnectionState, rssi);
                    }
                    // The HR sensor connects 2000 ms after its first sighting; later sightings
                    // only refresh the discovered state and notify the listener.
                    if (isConnectingHR) {
                        isConnectingHR = false;
                        handler.postDelayed(() -> {
                            LogUtil.d(TAG, "-------------延时4秒--------------");
                            connectDevice(device.getAddress(), BLUETOOTH_HR_DEVICE, 0);
                        }, 2000);

                    }
                }

                if (defaultCSAddress != null && defaultCSAddress.equals(device.getAddress())) {
                    mCSConnectionState = BLUETOOTH_DEVICE_STATE_DISCOVERED;
                    if (listener != null) {
                        listener.connectorStatChanged(device, BLUETOOTH_CS_DEVICE, mCSConnectionState, rssi);
                    }

                    if (isConnectingCS) {
                        isConnectingCS = false;
                        LogUtil.e("开始连接Cadence1--------", device.getAddress());
                        // The first CS sensor uses slot 1, which connectDevice maps to
                        // mCSBluetoothGatt.
                        handler.postDelayed(() -> connectDevice(device.getAddress(), BLUETOOTH_CS_DEVICE, 1), 1000);

                    }
                }

                if (defaultCSAddress2 != null && !defaultCSAddress2.equals(defaultCSAddress) && defaultCSAddress2.equals(device.getAddress())) {
                    mCSConnectionState2 = BLUETOOTH_DEVICE_STATE_DISCOVERED;
                    if (listener != null) {
                        listener.connectorStatChanged(device, BLUETOOTH_CS_DEVICE, mCSConnectionState2, rssi);
                    }
                    if (isConnectingCS2) {
                        isConnectingCS2 = false;
                        // Slot 2 makes connectDevice use mSingleBluetoothGatt for the second
                        // sensor.
                        handler.postDelayed(() -> connectDevice(device.getAddress(), BLUETOOTH_CS_DEVICE, 2), 1000);

                    }
                }
            } else {
                // Outside auto-connect mode the scan filter has already narrowed results by
                // service, so every find is reported as the scope's device type;
                // SCAN_BLUETOOTH_DEVICE_ALL reports nothing here.
                if (mScanScope == SCAN_BLUETOOTH_HR_DEVICE_ONLY) {
                    mHRConnectionState = BLUETOOTH_DEVICE_STATE_DISCOVERED;
                    if (listener != null) {
                        listener.connectorStatChanged(device, BLUETOOTH_HR_DEVICE, mHRConnectionState, rssi);
                    }
                } else if (mScanScope == SCAN_BLUETOOTH_CS_DEVICE_ONLY) {
                    mCSConnectionState = BLUETOOTH_DEVICE_STATE_DISCOVERED;
                    if (listener != null) {
                        listener.connectorStatChanged(device, BLUETOOTH_CS_DEVICE, mCSConnectionState, rssi);
                    }
                }
            }
        }
    };

    /**
     * Created on the constructing thread, so that thread needs an Android Looper; the delayed
     * connects from the scan callback run on it.
     */
    final Handler handler = new Handler();
    /**
     * Attempt counter of the reconnect loop; public and shared, and reset to 0 each time
     * runReconnectThread starts a thread.
     */
    public int reconnectTimer = 0;

    /**
     * Does no Bluetooth work; init must follow before scanning or connecting.
     */
    public BlueToothConnector(Context _context, BlueToothConnectorListener _listener) {
        context = _context;
        listener = _listener;
    }

    public void setListener(BlueToothConnectorListener _listener) {
        listener = _listener;
    }

    /**
     * This two-argument form leaves defaultCSAddress2 as it was.
     */
    public void setHRAndCSAddress(String hrAddress, String csAddress) {
        defaultHRAddress = hrAddress;
        defaultCSAddress = csAddress;
    }

    public void setHRAndCSAddress(String hrAddress, String csAddress, String csAddress2) {
        defaultHRAddress = hrAddress;
        defaultCSAddress = csAddress;
        defaultCSAddress2 = csAddress2;
    }

    /**
     * Returns 0 on success, -2 when the device lacks Bluetooth LE, -3 when no adapter can be had,
     * and -4 when a disabled adapter refuses to turn on. The times are stored only on success. The
     * adapter is looked up only when null, so init must run again after stop() clears it.
     */
    public int init(int scanTimeArg, int reConnectTimeArg) {
        LogUtil.i(TAG, "BLKBlueToothManage init");
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -2;
        }

        if (mBluetoothAdapter == null) {
            // Initializes Bluetooth adapter.
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        if (mBluetoothAdapter == null) {
            return -3;
        }

        // enable() only requests that the adapter turn on; a true return does not mean it is
        // already on.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.enable()) {
                return -4;
            }
        }

        scanTime = scanTimeArg;
        reConnectTime = reConnectTimeArg;
        return 0;
    }

    /**
     * Starts an LE scan filtered by mScanScope: the standard Heart Rate service for HR, Cycling
     * Speed and Cadence for CS, and no filter for all. Without an adapter it does nothing; for any
     * other scope value it starts no scan, though the stop thread below still runs.
     */
    public void scanning() {
        if (mBluetoothAdapter == null) {
            return;
        }

        switch (mScanScope) {
            case SCAN_BLUETOOTH_HR_DEVICE_ONLY: {
                mBluetoothAdapter.startLeScan(new UUID[]{UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")}, leScanCallback);
                break;
            }
            case SCAN_BLUETOOTH_CS_DEVICE_ONLY: {
                mBluetoothAdapter.startLeScan(new UUID[]{UUID.fromString("00001816-0000-1000-8000-00805f9b34fb")}, leScanCallback);
                break;
            }
            case SCAN_BLUETOOTH_DEVICE_ALL: {
                mBluetoothAdapter.startLeScan(leScanCallback);
                break;
            }
        }

        // Only a positive scanTime gets a stop thread. For example, scanTime 60 sleeps 60,000 ms,
        // then stops the scan; an interrupt just ends the wait early.
        if (scanTime > 0) {
            // 开个线程，等待scantime之后停止，这样可以省电
            Thread staticThread =
                    new Thread(
                            () -> {
                                try {
                                    Thread.sleep(scanTime * 1000);
                                } catch (InterruptedException e) {
                                }
                                // Copied to a local so that a concurrent stop() nulling the field
                                // cannot break the check-then-call.
                                BluetoothAdapter adapter = mBluetoothAdapter;
                                if (adapter != null) {
                                    adapter.stopLeScan(leScanCallback);
                                }
                            });

            staticThread.start();
        }
    }

    /**
     * Arms isWorking and records the addresses the GATT callback matches against; this form keeps
     * CSDeviceAddress2 from any earlier call.
     */
    public void startScanWithDeviceType(int type, boolean _isAutoConnect, String hrAddress, String csAddress) {
        isWorking = true;
        isAutoConnect = _isAutoConnect;
        HRDeviceAddress = hrAddress;
        CSDeviceAddress = csAddress;
        LogUtil.i(TAG, "BLKBlueTooth begin scan..." + type);
        mScanScope = type;
        scanning();
    }

    public void startScanWithDeviceType(int type, boolean _isAutoConnect, String HRDeviceAddress1, String CSDeviceAddress1, String CSDeviceAddress2) {
        isWorking = true;
        isAutoConnect = _isAutoConnect;
        HRDeviceAddress = HRDeviceAddress1;
        CSDeviceAddress = CSDeviceAddress1;
        this.CSDeviceAddress2 = CSDeviceAddress2;

        LogUtil.i(TAG, "BLKBlueTooth begin scan..." + type);
        mScanScope = type;
        scanning();
    }

    /**
     * Clears isWorking first so reconnect loops and the disconnect handler stop retrying. It then
     * stops the scan and disconnects, closes and nulls every GATT handle. Nulling the adapter
     * means init is needed before the next scan.
     */
    public void stop() {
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
     * Returns the result of BluetoothGatt.connect on the slot's handle. It returns false without
     * an adapter, for an unknown deviceType (including BLUETOOTH_CS_SINGLE_DEVICE), or for an
     * auto-connect CS call whose slot is neither 1 nor 2. New handles use connectGatt with
     * autoConnect false and share mGattCallback, which tells devices apart by address.
     */
    public boolean connectDevice(final String address, int deviceType, int slot) {
        if (mBluetoothAdapter != null) {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                LogUtil.d(TAG, "Device not found.  Unable to connect.");
                return false;
            }

            // The HR path always records the device's address so the GATT callback can recognise
            // it.
            if (deviceType == BLUETOOTH_HR_DEVICE) {
                HRDeviceAddress = device.getAddress();
                if (mHRBluetoothGatt != null) {
                    LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                    return (mHRBluetoothGatt.connect());
                } else {
                    LogUtil.d(TAG, "new connection.");
                    mHRBluetoothGatt = device.connectGatt(context, false, mGattCallback);
                    // connectGatt already begins connecting; the result of the extra connect()
                    // call is what the caller gets.
                    return mHRBluetoothGatt.connect();
                }
            } else if (deviceType == BLUETOOTH_CS_DEVICE) {

                // Outside auto-connect, the CS device always takes the first slot and its address
                // is recorded. In auto-connect, the addresses come from startScanWithDeviceType
                // and the slot argument chooses the handle.
                if (!isAutoConnect) {
                    CSDeviceAddress = device.getAddress();
                }


                if (!isAutoConnect) {
                    if (mCSBluetoothGatt != null) {
                        LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                        return (mCSBluetoothGatt.connect());
                    } else {
                        LogUtil.d(TAG, "new connection.");
                        mCSBluetoothGatt = device.connectGatt(context, false, mGattCallback);
                        return (mCSBluetoothGatt.connect());
                    }
                } else {
                    if (slot == 1) {
                        if (mCSBluetoothGatt != null) {
                            LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                            return (mCSBluetoothGatt.connect());
                        } else {
                            LogUtil.d(TAG, "new connection.");
                            mCSBluetoothGatt = device.connectGatt(context, false, mGattCallback);
                            return (mCSBluetoothGatt.connect());
                        }
                    } else if (slot == 2) {
                        if (mSingleBluetoothGatt != null) {
                            LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                            return (mSingleBluetoothGatt.connect());
                        } else {
                            LogUtil.d(TAG, "new connection.");
                            mSingleBluetoothGatt = device.connectGatt(context, false, mGattCallback);
                            return (mSingleBluetoothGatt.connect());
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * Runs on its own thread. Each attempt closes the slot's handle, waits 4 s, reconnects, waits
     * 5 s, then checks the slot's state, so reConnectTime 60 gives 6 attempts over about 54 s. The
     * loop ends on success, when attempts run out, or when stop() clears isWorking. deviceType 0,
     * from a disconnect no slot claimed, closes and reconnects nothing and simply runs out its
     * attempts.
     */
    private void runReconnectThread(String address, int deviceType) {

        // check reconnect before we start to scan
        Runnable runnable = () -> {
            int tryTimes = reConnectTime / 10;
            boolean isConnected = false;

            while (!isConnected && reconnectTimer < tryTimes && isWorking) {
                try {
                    if (deviceType == BLUETOOTH_HR_DEVICE && mHRBluetoothGatt != null) {
                        mHRBluetoothGatt.close();
                        mHRBluetoothGatt = null;
                    } else if (deviceType == BLUETOOTH_CS_DEVICE && mCSBluetoothGatt != null) {
                        mCSBluetoothGatt.close();
                        mCSBluetoothGatt = null;
                    } else if (deviceType == BLUETOOTH_CS_SINGLE_DEVICE) {
                        if (mSingleBluetoothGatt != null) {
                            mSingleBluetoothGatt.close();
                            mSingleBluetoothGatt = null;
                        }
                    }

                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }

                if (deviceType == BLUETOOTH_HR_DEVICE) {
                    connectDevice(address, deviceType, 0);
                } else if (deviceType == BLUETOOTH_CS_DEVICE) {
                    connectDevice(address, deviceType, 1);
                } else if (deviceType == BLUETOOTH_CS_SINGLE_DEVICE) {
                    connectDevice(address, BLUETOOTH_CS_DEVICE, 2);
                }

                LogUtil.i(TAG, "run reconnect thread, " + reconnectTimer);

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }

                // The state is set asynchronously by onConnectionStateChange, so it is read only
                // after the 5 s wait.
                if (deviceType == BLUETOOTH_HR_DEVICE) {
                    isConnected = mHRConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED;
                } else if (deviceType == BLUETOOTH_CS_DEVICE) {
                    isConnected = mCSConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED;
                } else if (deviceType == BLUETOOTH_CS_SINGLE_DEVICE) {
                    isConnected = mCSConnectionState2 == BLUETOOTH_DEVICE_STATE_CONNECTED;
                }
                reconnectTimer++;
            }

            //        when scan time set forever (value = -1), do it, start scan
            if (scanTime == -1 && isWorking && !isConnected) {
                LogUtil.e(TAG, "重新扫描啦...");
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                    if (deviceType == BLUETOOTH_HR_DEVICE) {
                        if (mHRBluetoothGatt != null) {
                            mHRBluetoothGatt.disconnect();
                            mHRBluetoothGatt.close();
                            mHRBluetoothGatt = null;
                        }
                    }
                    if (deviceType == BLUETOOTH_CS_DEVICE) {
                        if (mCSBluetoothGatt != null) {
                            mCSBluetoothGatt.disconnect();
                            mCSBluetoothGatt.close();
                            mCSBluetoothGatt = null;
                        }
                    }
                    if (deviceType == BLUETOOTH_CS_SINGLE_DEVICE) {
                        if (mSingleBluetoothGatt != null) {
                            mSingleBluetoothGatt.disconnect();
                            mSingleBluetoothGatt.close();
                            mSingleBluetoothGatt = null;
                        }
                    }
                    // Forcing auto-connect makes the scan callback connect to the default
                    // addresses when they reappear.
                    isAutoConnect = true;
                    reScanObserver = true;
                    scanning();
                    startReScanObserver();
                }
            }

            LogUtil.i(TAG, "reconnect thread fininshed");
        };

        // Reset before the thread starts, so a newer reconnect thread also restarts the count of
        // any one still running.
        reconnectTimer = 0;
        Thread reconnectThread = new Thread(runnable);
        reconnectThread.start();
    }

    /**
     * 在蓝牙断开之后会调用 放在Disconnect之后
     * 用于当蓝牙disconnect之后会开启这个定时器，如果5分钟之内还没有找到心率和踏频，就开始扫描
     */
    private void startReScanObserver() {
        // One-shot check 300,000 ms (five minutes) after arming. It rescans only if reScanObserver
        // is still set, some slot is DISCONNECTED and the adapter reports no discovery in
        // progress. Every call makes a new Timer and stores it in scanTimer, which cancelTimer
        // ends.
        scanTimer = new Timer();
        scanTimerTask =
                new TimerTask() {
                    @Override
                    public void run() {
                        if (reScanObserver && isNeedScan()) {
                            if (mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering()) {
                                LogUtil.e(TAG, "10分钟的扫描机制开始啦");
                                scanning();
                            }
                        }
                    }
                };
        scanTimer.schedule(scanTimerTask, 300000);
    }

    /**
     * 取消定时器
     */
    public void cancelTimer() {
        // Cancelling also discards a pending rescan task; nulling the field makes a later call a
        // no-op.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer.purge();
            scanTimer = null;
        }
    }

    /**
     * 判断是否需要重新扫描
     */
    private boolean isNeedScan() {
        // True when any one slot is DISCONNECTED; a DISCOVERED slot counts as not needing a scan.
        return mHRConnectionState == BLUETOOTH_DEVICE_STATE_DISCONNECTED || mCSConnectionState == BLUETOOTH_DEVICE_STATE_DISCONNECTED
                || mCSConnectionState2 == BLUETOOTH_DEVICE_STATE_DISCONNECTED;
    }

    /**
     * 判断是否需要解码
     */
    private boolean isNeedDecode(String name) {
        // A null name matches neither, so that device's readings pass through unchanged.
        return HR_DEVICE_NAME.equals(name) || CS_DEVICE_NAME.equals(name);
    }

    /**
     * Enables notifications locally and, when the characteristic has the standard Client
     * Characteristic Configuration descriptor (0x2902), writes the enable value so the device
     * starts sending. Without that descriptor only the local flag changes. Nothing happens before
     * init or without a GATT.
     */
    public void setCharacteristicNotification(BluetoothGatt mGatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mGatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        mGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            System.out.println("write descriptor");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Has no null checks; callers pass a handle and characteristic they have already checked.
     */
    public boolean readCharacteristic(BluetoothGatt mGatt, BluetoothGattCharacteristic characteristic) {
        return mGatt.readCharacteristic(characteristic);
    }

    /**
     * Needs the HR device connected and its services discovered, since heartValueCharacteristic is
     * set only in onServicesDiscovered.
     */
    public boolean writeHeartCharacteristic(int iHeartMax) {
        if (mHRBluetoothGatt != null && heartValueCharacteristic != null) {
            return writeCharacteristic(mHRBluetoothGatt, heartValueCharacteristic, iHeartMax);
        } else {
            return false;
        }
    }

    /**
     * Does nothing until onServicesDiscovered has found the notify characteristic on a device.
     */
    public void setHeartNotifyCharacteristic() {
        if (mHRBluetoothGatt != null && heartNotifyCharacteristic != null) {
            setCharacteristicNotification(mHRBluetoothGatt, heartNotifyCharacteristic, true);
        }
    }

    /**
     * Sends through mHRBluetoothGatt, and refuses a characteristic that supports neither write nor
     * write-without-response.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mHRBluetoothGatt == null || characteristic == null)
            return false;

        int charaProp = characteristic.getProperties();
        if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }

        return mHRBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * The frame is the hex string "A20508" + hex(iHeartMax) + the low two hex digits of hex(175 +
     * iHeartMax). For example, 180 gives "A20508" + "B4" + "63", because 175 + 180 = 355 = 0x163.
     * hex(iHeartMax) is padded to two digits, so only values above 255 change the frame length.
     */
    public boolean writeCharacteristic(BluetoothGatt mGatt, BluetoothGattCharacteristic characteristic, int iHeartMax) {
        String head = "A20508";


        // %02X pads to two uppercase digits, so 10 becomes 0A.
        String result = String.format("%02X", iHeartMax);
        // toHexString adds no padding; for a non-negative iHeartMax the sum is at least 175, so it
        // has two or three digits.
        String result2 = Integer.toHexString(175 + iHeartMax);

        result = result.toUpperCase();
        result2 = result2.toUpperCase();

        // Dropping the first of three digits keeps the low byte: 100 gives 175 + 100 = 275 =
        // 0x113, kept as 13, so the frame is A20508 64 13.
        if (result2.length() > 2) {
            result2 = result2.substring(1);
        }

        result = head + result + result2;
        byte[] senddata = GibikeUtils.hexStringToByte(result);
        characteristic.setValue(senddata);
        // No-response writes do not wait for an acknowledgement from the device.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return writeCharacteristic(characteristic);
    }

    /**
     * The level arrives later in onCharacteristicRead, which passes it to listener.batteryUpdate;
     * a true return only means the read was started.
     */
    public boolean readHRBatteryLevel() {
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
     * Only the first CS sensor's battery handle is ever stored, so the second sensor has no read
     * path here.
     */
    public boolean readCSBatteryLevel() {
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

    // Various callbacks for the GATT protocol
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {


        // On connect, the address picks the slot in the order HR, first CS, second CS. That slot's
        // state becomes CONNECTED, the listener hears of it, and discovery starts on the slot's
        // stored handle, not on the callback's argument. On disconnect, the slot's state is reset
        // and its one-shot connect guard re-armed; while working, a reconnect thread starts with
        // the slot's device type, or 0 if no slot matched.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt2, int status, int newState) {
            int whichDevice = 0;
            LogUtil.e("=======status:" + status, "=====newStatus:" + newState + "====");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.e("已经连接到的Mac地址------", gatt2.getDevice().getAddress());
                if (HRDeviceAddress != null && HRDeviceAddress.equals(gatt2.getDevice().getAddress())) {
                    LogUtil.e("HRDeviceAddress-----", "discoverServices");
                    mHRConnectionState = BLUETOOTH_DEVICE_STATE_CONNECTED;
                    if (listener != null) {
                        listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_HR_DEVICE, mHRConnectionState, 0);
                    }
                    mHRBluetoothGatt.discoverServices();
                } else if (CSDeviceAddress != null && CSDeviceAddress.equals(gatt2.getDevice().getAddress())) {

                    LogUtil.e("CSDeviceAddress1-----", "discoverServices");
                    mCSConnectionState = BLUETOOTH_DEVICE_STATE_CONNECTED;
                    if (listener != null) {
                        listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_CS_DEVICE, mCSConnectionState, 0);
                    }

                    // A single sensor configured in both CS slots is one connection; reporting the
                    // single slot as well keeps both states in step.
                    if (CSDeviceAddress.equals(CSDeviceAddress2)) {
                        mCSConnectionState2 = BLUETOOTH_DEVICE_STATE_CONNECTED;
                        if (listener != null) {
                            listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                        }
                    }
                    mCSBluetoothGatt.discoverServices();
                } else if (CSDeviceAddress2 != null && !CSDeviceAddress2.equals(CSDeviceAddress) && CSDeviceAddress2.equals(gatt2.getDevice().getAddress())) {
                    LogUtil.e("CSDeviceAddress2-----", "discoverServices");

                    mCSConnectionState2 = BLUETOOTH_DEVICE_STATE_CONNECTED;
                    if (listener != null) {
                        listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                    }

                    mSingleBluetoothGatt.discoverServices();
                }

                // Stops the scan and disarms the rescan observer once every device the scope needs
                // is connected. For the CS part: if either CS address is empty, it is enough that
                // both are empty or that a configured one is connected; if both are set, both
                // slots must be connected. For example, scope CS only, first address set, second
                // empty: mCSConnectionState CONNECTED suffices.
                if ((mScanScope == SCAN_BLUETOOTH_HR_DEVICE_ONLY && mHRConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED) ||
                        (mScanScope == SCAN_BLUETOOTH_CS_DEVICE_ONLY &&
                                (
                                        (StringUtil.isEmpty(CSDeviceAddress) || StringUtil.isEmpty(CSDeviceAddress2)) ?
                                                (StringUtil.isEmpty(CSDeviceAddress) && StringUtil.isEmpty(CSDeviceAddress2)) ||
                                                        (!StringUtil.isEmpty(CSDeviceAddress) && mCSConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED) ||
                                                        (!StringUtil.isEmpty(CSDeviceAddress2) && mCSConnectionState2 == BLUETOOTH_DEVICE_STATE_CONNECTED) :
                                                mCSConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED && mCSConnectionState2 == BLUETOOTH_DEVICE_STATE_CONNECTED)
                        ) ||
                        (mScanScope == SCAN_BLUETOOTH_DEVICE_ALL && mHRConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED &&
                                (
                                        (StringUtil.isEmpty(CSDeviceAddress) || StringUtil.isEmpty(CSDeviceAddress2)) ?
                                                (StringUtil.isEmpty(CSDeviceAddress) && StringUtil.isEmpty(CSDeviceAddress2)) ||
                                                        (!StringUtil.isEmpty(CSDeviceAddress) && mCSConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED) ||
                                                        (!StringUtil.isEmpty(CSDeviceAddress2) && mCSConnectionState2 == BLUETOOTH_DEVICE_STATE_CONNECTED) :
                                                mCSConnectionState == BLUETOOTH_DEVICE_STATE_CONNECTED && mCSConnectionState2 == BLUETOOTH_DEVICE_STATE_CONNECTED)
                        )) {
                    reScanObserver = false;
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
                LogUtil.i(TAG, "Connected to GATT server.");
                LogUtil.i(TAG, "Attempting to start service discovery:");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.e(TAG, "Disconnected from GATT server.");
                // Any disconnect re-arms the rescan observer, even one that matches no slot.
                reScanObserver = true;
                // 需要判断哪个设备断开了连接
                if (HRDeviceAddress != null && gatt2.getDevice().getAddress().equals(HRDeviceAddress)) {
                    whichDevice = BLUETOOTH_HR_DEVICE;
                    mHRConnectionState = BLUETOOTH_DEVICE_STATE_DISCONNECTED;
                    isConnectingHR = true;
                    if (listener != null) {
                        listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_HR_DEVICE, mHRConnectionState, 0);
                    }
                } else if (CSDeviceAddress != null && gatt2.getDevice().getAddress().equals(CSDeviceAddress)) {
                    LogUtil.e(TAG, "踏频器断开了-----------------------------------------");
                    whichDevice = BLUETOOTH_CS_DEVICE;
                    mCSConnectionState = BLUETOOTH_DEVICE_STATE_DISCONNECTED;
                    isConnectingCS = true;
                    if (listener != null) {
                        listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_CS_DEVICE, mCSConnectionState, 0);
                    }
                    // A sensor configured in both CS slots drops both slots at once.
                    if (CSDeviceAddress != null && CSDeviceAddress.equals(CSDeviceAddress2)) {
                        mCSConnectionState2 = BLUETOOTH_DEVICE_STATE_DISCONNECTED;
                        if (listener != null) {
                            listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                        }
                    }

                } else if (CSDeviceAddress2 != null && !CSDeviceAddress2.equals(CSDeviceAddress) && gatt2.getDevice().getAddress().equals(CSDeviceAddress2)) {
                    whichDevice = BLUETOOTH_CS_SINGLE_DEVICE;
                    mCSConnectionState2 = BLUETOOTH_DEVICE_STATE_DISCONNECTED;
                    isConnectingCS2 = true;
                    if (listener != null) {
                        listener.connectorStatChanged(gatt2.getDevice(), BLUETOOTH_CS_SINGLE_DEVICE, mCSConnectionState2, 0);
                    }
                }
                // No reconnect follows stop(), because it clears isWorking before closing the
                // handles.
                if (isWorking) {
                    runReconnectThread(gatt2.getDevice().getAddress(), whichDevice);
                }
            }
        }


        // Walks every characteristic of every service. The fd09 and fd0a characteristics are kept
        // for setHeartNotifyCharacteristic and writeHeartCharacteristic. The standard Battery
        // Level (0x2A19) is kept per HR or first CS address. Notifications are enabled on the
        // standard Heart Rate Measurement (0x2A37) and CSC Measurement (0x2A5B). A failure status
        // only logs and leaves earlier handles in place.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 遍历服务
                for (BluetoothGattService gattService : gatt.getServices()) {

                    LogUtil.e("onServicesDiscovered", "service:=======" + gattService.getUuid() + "==========");
                    // 遍历连接特征
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String uuid = gattCharacteristic.getUuid().toString();
                        LogUtil.i(TAG, "characteristic:=======" + uuid + "==========");

                        if ("0000fd09-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                            heartNotifyCharacteristic = gattCharacteristic;
                            LogUtil.e(TAG, "======= heart value notify==========");
                        }
                        if ("0000fd0a-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                            heartValueCharacteristic = gattCharacteristic;
                            LogUtil.e(TAG, "======= heart value write==========");
                        }

                        if ("00002a19-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                            if (gatt.getDevice().getAddress().equals(HRDeviceAddress)) {
                                HRbatteryCharacteristic = gattCharacteristic;
                            } else if (gatt.getDevice().getAddress().equals(CSDeviceAddress)) {
                                CSbatteryCharacteristic = gattCharacteristic;
                            }
                        }


                        // Each notify enable writes its own descriptor through the same GATT
                        // during this single pass.
                        if ("00002a37-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                            setCharacteristicNotification(gatt, gattCharacteristic, true); //设置notify
                            LogUtil.i(TAG, "======= heart_rate notify==========");
                        }

                        // 只有这个才是踏频的时候
                        if ("00002a5b-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                            setCharacteristicNotification(gatt, gattCharacteristic, true); //设置notify
                            LogUtil.i(TAG, "======= csc notify==========");
                        }
                    }
                }
            } else {
                LogUtil.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            LogUtil.i(TAG, "===========onCharacteristicRead=============");
            // Battery Level is one unsigned byte at offset 0, a percentage under the Battery
            // Service; other successful reads are only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String uuid = characteristic.getUuid().toString();
                if ("00002a19-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                    int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    LogUtil.e(TAG, "BATTERY_LEVEL ===>" + batteryLevel);
                    if (listener != null) {
                        listener.batteryUpdate(gatt.getDevice().getAddress(), batteryLevel);
                    }
                } else if ("0000fd09-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                    LogUtil.e(TAG, "BluetoothGattCharacteristic");
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            System.out.println("onDescriptorWriteonDescriptorWrite = " + status + ", descriptor =" + descriptor.getUuid().toString());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.e(TAG, "=======onCharacteristicChanged======" + "\n");
            // Dispatches by UUID: CSC measurements become cadence or speed updates, heart rate
            // measurements become heartRateUpdate, and battery notifications become batteryUpdate;
            // other UUIDs are only logged.
            if ("00002a5b-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                LogUtil.e("UUID-Type", "踏频通道---------------------------------------------------");
                LogUtil.e("MAC-Address", gatt.getDevice().getAddress());

                // The lock is on this characteristic object, so notifications from different
                // devices do not exclude each other.
                synchronized (characteristic) {

                    // A combined sensor set in both CS slots feeds one reading to both
                    // cadenceUpdate and singleSpeedUpdate, using the first slot's history.
                    if (gatt.getDevice().getAddress().equals(CSDeviceAddress) && gatt.getDevice().getAddress().equals(CSDeviceAddress2)) {
                        long basecode = getCSBaseCode(gatt.getDevice().getAddress());
                        BlueToothCadenceData cadenceData1 = decodeCSData(isNeedDecode(gatt.getDevice().getName()), characteristic, basecode);
                        if (lastDeviceInfo != null) {
                            BlueToothCadenceInfo cadenceInfo = calcCadenceInfo(cadenceData1, lastDeviceInfo);
                            if (listener != null) {
                                listener.cadenceUpdate(gatt.getDevice().getAddress(), cadenceInfo);
                                listener.singleSpeedUpdate(gatt.getDevice().getAddress(), cadenceInfo);
                            }
                        }
                        lastDeviceInfo = cadenceData1;
                    } else if (gatt.getDevice().getAddress().equals(CSDeviceAddress)) {
                        long basecode = getCSBaseCode(gatt.getDevice().getAddress());
                        BlueToothCadenceData cadenceData1 = decodeCSData(isNeedDecode(gatt.getDevice().getName()), characteristic, basecode);
                        if (lastDeviceInfo != null) {
                            BlueToothCadenceInfo cadenceInfo = calcCadenceInfo(cadenceData1, lastDeviceInfo);
                            if (listener != null) {
                                listener.cadenceUpdate(gatt.getDevice().getAddress(), cadenceInfo);
                            }
                        }
                        lastDeviceInfo = cadenceData1;
                    } else if (gatt.getDevice().getAddress().equals(CSDeviceAddress2)) {
                        long basecode = getCSBaseCode(gatt.getDevice().getAddress());
                        BlueToothCadenceData cadenceData2 = decodeCSData(isNeedDecode(gatt.getDevice().getName()), characteristic, basecode);

                        if (lastDeviceInfo2 != null) {
                            BlueToothCadenceInfo cadenceInfo2 = calcCadenceInfo(cadenceData2, lastDeviceInfo2);
                            if (listener != null) {
                                listener.singleSpeedUpdate(gatt.getDevice().getAddress(), cadenceInfo2);
                            }
                        }
                        lastDeviceInfo2 = cadenceData2;
                    }


                }
            }

            if ("00002a37-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                LogUtil.i(TAG, "HEART_RATE_MEASUREMENT received===");

                // The format is chosen from bit 0 of getProperties(); the value is read at offset
                // 1, after the flags byte.
                int format = -1;
                // Check if heart rate format is UINT16 or UINT8
                final int flag = characteristic.getProperties();
                if ((flag & 0x01) != 0) {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                    LogUtil.d(TAG, "Heart rate format UINT16.");
                } else {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                    LogUtil.d(TAG, "Heart rate format UINT8.");
                }
                final int heartRate = characteristic.getIntValue(format, 1);

                // Zero readings are dropped. Devices with one of the two fixed names are unmasked
                // through decodeHRData; others are passed on as read.
                if (heartRate > 0) {
                    if (isNeedDecode(gatt.getDevice().getName())) {
                        int decodeHeartRate = decodeHRData(heartRate, gatt.getDevice().getAddress());
                        if (listener != null) {
                            listener.heartRateUpdate(gatt.getDevice().getAddress(), decodeHeartRate);
                        }
                    } else {
                        if (listener != null) {
                            listener.heartRateUpdate(gatt.getDevice().getAddress(), heartRate);
                        }
                    }
                }
            }
            if ("0000fd09-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                LogUtil.i(TAG, "HEART_VALUE_NOTIFY");
            }

            // Battery notifications use the same one-byte layout as a battery read.
            if ("00002a19-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                int battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                LogUtil.i(TAG, "BATTERY_LEVEL ===>" + battery);
                if (listener != null) {
                    listener.batteryUpdate(gatt.getDevice().getAddress(), battery);
                }
            }


        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            System.out.println("rssi = " + rssi);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.e("onCharacteristicWrite", "--------write success----- status:" + status);
        }

    };

    /**
     * Parses the six colon-separated hex bytes of the address and combines them as b0 + b1 - b2 +
     * b3 + b4 - b5 + 0xA1, keeping the low byte. For bytes 0x10, 0x20, 0x30, 0x40, 0x50, 0x60: 16
     * + 32 - 48 + 64 + 80 - 96 + 161 = 209 (0xD1). The mask puts a negative sum back in 0 to 255;
     * more than six parts overflows the array.
     */
    private int getHRBasedCode(String mac) {
        int[] result = new int[6];
        String[] result1 = mac.split(":");
        int index = 0;
        for (String s : result1) {
            result[index] = Integer.parseInt(s, 16);
            index++;
        }
        int hrBasecode = result[0] + result[1] - result[2] + result[3] + result[4] - result[5] + 0xA1;
        hrBasecode = hrBasecode & 0xFF;
        return hrBasecode;
    }

    /**
     * Reads the address as three 16-bit words (bytes 1 and 2, 3 and 4, 5 and 6), computes w1 - w2
     * + w3 + 0xBABD masked to 16 bits, then swaps its two bytes. It assumes the 17-character form
     * with a separator at every third position. For words 0x1000, 0x0800 and 0x0100 it gives
     * 0x0900, then 0xC3BD, swapped to 0xBDC3.
     */
    private long getCSBaseCode(String mac) {
        String a1 = mac.substring(0, 2);
        String a2 = mac.substring(3, 5);
        String a3 = mac.substring(6, 8);
        String a4 = mac.substring(9, 11);
        String a5 = mac.substring(12, 14);
        String a6 = mac.substring(15);


        String a1_2 = a1 + a2;
        String a3_4 = a3 + a4;
        String a5_6 = a5 + a6;


        int A_A = Integer.parseInt(a1_2, 16);
        int A_B = Integer.parseInt(a3_4, 16);
        int A_C = Integer.parseInt(a5_6, 16);


        // The difference may be negative; the mask on the next step wraps it, so 0x0100 - 0x0200 +
        // 0 becomes 0xFF00.
        int A1_2 = A_A - A_B;
        LogUtil.e(TAG, "A1_2:" + Integer.toHexString(A1_2));
        int A1_23 = (A1_2 + A_C) & 0xffff;

        LogUtil.e(TAG, "A1_23:" + Integer.toHexString(A1_23));
        int A1_23B = (A1_23 + 0xBABD) & 0xffff;

        LogUtil.e(TAG, "A1_23B:" + Integer.toHexString(A1_23B));
        int AB = (A1_23B) & 0xffff;
        LogUtil.e(TAG, "AB:" + Integer.toHexString(AB));

        // The value is padded to 4 hex digits, so the rotation below is a true 16-bit byte swap.
        // For example, "0abc" becomes "bc0a".
        String CS_basecode_Str = changelocation(String.format("%04x", AB));
        Integer CS_basecode = Integer.parseInt(CS_basecode_Str, 16);
        return CS_basecode;
    }

    /**
     * Moves the first two characters to the end, so it needs at least two characters, such as the
     * four hex digits getCSBaseCode supplies.
     */
    private String changelocation(String logcationStr) {

        String newlocationStr = logcationStr.substring(2) + logcationStr.substring(0, 2);

        return newlocationStr;
    }

    /**
     * XOR with the address-derived byte is its own inverse, so the same step masks and unmasks.
     * For example, basecode 0xD1 and reading 0x8B give 0x5A, which is 90. The code is recomputed
     * from the address on every reading.
     */
    private int decodeHRData(int value, String MacAddress) {
//        在此做一个解码
//        value 跟 basecode 做异或操作

        int basecode = getHRBasedCode(MacAddress);
        int decodeData = (basecode ^ value);
        LogUtil.i(TAG, "basecode=" + basecode + ",value=" + value + ",decoded=" + decodeData);


        return decodeData;
    }


    /**
     * 对踏频的数据进行解码
     */
    private BlueToothCadenceData decodeCSData(boolean isneeddecode, BluetoothGattCharacteristic characteristic, long basecode) {
        // Check for Cadence Data Format.
        int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

        // The flag byte at offset 0 picks the layout: 0x01/0x05 wheel data only, 0x02/0x06 crank
        // data only, 0x03/0x07 both; any other flag leaves all four values 0. Per the CSC
        // Measurement format, wheel revolutions are a 32-bit count at offset 1 and wheel time a
        // 16-bit value at 5. Crank data follows at 7 and 9 when both are present, or sits at 1 and
        // 3 alone. Event times count in 1/1024 s.
        long wheelCycles = 0;
        long wheelInterval = 0;
        long cadenceCycles = 0;
        long cadenceInterval = 0;


        if (flag == 0x01 || flag == 0x05) {
            //原始的车轮圈数
            long aWheelNum = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            //原始的车轮时间
            wheelInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
            LogUtil.v(TAG, "original aWheelNum:" + Long.toHexString(aWheelNum) + " original awheelTime:" + Long.toHexString(wheelInterval));

            // The 32-bit count is handled as two 16-bit halves because basecode is a 16-bit mask
            // applied to each half separately.
            String aWheelStr = Long.toHexString(aWheelNum);
            //对于车轮圈始终凑齐8位
            if (aWheelStr.length() < 8) {
                LogUtil.e(TAG, "data1Str=" + aWheelStr);
                StringBuffer temp = new StringBuffer();
                for (int i = 0; i < 8 - aWheelStr.length(); i++) {
                    temp.append("0");
                }
                aWheelStr = temp.toString() + aWheelStr;
            }

            String wheel_num_data1 = aWheelStr.substring(0, 4);
            String wheel_num_data2 = aWheelStr.substring(4);

            long wheelTime_1 = Long.parseLong(wheel_num_data1, 16);
            long wheelTime_2 = Long.parseLong(wheel_num_data2, 16);

            // Each half is unmasked with the same 16-bit code, so each half stays within 16 bits
            // before recombining.
            if (isneeddecode) {
                wheelTime_1 = wheelTime_1 ^ basecode;
                wheelTime_2 = wheelTime_2 ^ basecode;
                wheelInterval = wheelInterval ^ basecode;
            }

            // The two 16-bit halves make the 32-bit wheel count that calcCadenceInfo subtracts.
            wheelCycles = wheelTime_2 + wheelTime_1 * 65536;
        }

//        踏频部分

        if (flag == 0x02 || flag == 0x06) {
            // Crank-only packets carry the revolution count and the event time as two 16-bit
            // values right after the flag.
            cadenceCycles = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
            cadenceInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
            if (isneeddecode) {
                cadenceCycles = cadenceCycles ^ basecode;
                cadenceInterval = cadenceInterval ^ basecode;
            }
        }

        // 这里是两者都有的情况
        if (flag == 0x03 || flag == 0x07) {

            // In the combined layout the crank fields follow the six wheel bytes, hence offsets 7
            // and 9.
            long aWheelNum = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            wheelInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);

            cadenceCycles = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);
            cadenceInterval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 9);

            String aWheelStr = Long.toHexString(aWheelNum);
            //对于车轮圈始终凑齐8位
            if (aWheelStr.length() < 8) {

                LogUtil.e(TAG, "data1Str=" + aWheelStr);
                StringBuffer temp = new StringBuffer();
                for (int i = 0; i < 8 - aWheelStr.length(); i++) {
                    temp.append("0");
                }
                aWheelStr = temp.toString() + aWheelStr;
            }

            String wheel_num_data1 = aWheelStr.substring(0, 4);
            String wheel_num_data2 = aWheelStr.substring(4);

            long wheelTime_1 = Long.parseLong(wheel_num_data1, 16);
            long wheelTime_2 = Long.parseLong(wheel_num_data2, 16);

            if (isneeddecode) {
                wheelTime_1 = wheelTime_1 ^ basecode;
                wheelTime_2 = wheelTime_2 ^ basecode;
                wheelInterval = wheelInterval ^ basecode;

                // Halves 0x0001 and 0x2345 recombine to 65536 + 9029 = 74565.
                wheelCycles = wheelTime_2 + wheelTime_1 * 65536;

                cadenceCycles = cadenceCycles ^ basecode;
                cadenceInterval = cadenceInterval ^ basecode;
            } else {
                wheelCycles = wheelTime_2 + wheelTime_1 * 65536;
            }
        }

        // Fields the flag did not include stay 0.
        BlueToothCadenceData cadenceData = new BlueToothCadenceData(wheelCycles, wheelInterval, cadenceCycles, cadenceInterval);
        LogUtil.i(TAG, "wheelCycles:" +
                cadenceData.getWheelCycles() + ",wheelInterval:" +
                cadenceData.getWheelInterval() + ",cadenceCycles:" +
                cadenceData.getCadenceCycles() + ",CadenceInterval:" +
                cadenceData.getCadenceInterval());

        return cadenceData;
    }


    /**
     * Multiplied by wheel revolutions and divided by 1000 in calcCadenceInfo; it stays 2010 until
     * setCirumference changes it.
     */
    private int circumference = 2010;

    /**
     * Affects only readings computed after the call, and applies no range check.
     */
    public void setCirumference(int aCircumference) {
        circumference = aCircumference;
    }

    /**
     * Takes differences of cadenceData (newer) minus lastData (older); the locals named current
     * hold the lastData values. A counter that went backwards is taken to have wrapped: 16-bit
     * counts and times gain 65,536, the 32-bit wheel count gains 2^32. Cadence comes out in
     * revolutions per minute, and speed is distance over wheel-time seconds.
     */
    private BlueToothCadenceInfo calcCadenceInfo(BlueToothCadenceData cadenceData, BlueToothCadenceData lastData) {
        long currentCadenceInterval = lastData.getCadenceInterval();
        long lastCadenceInterval = cadenceData.getCadenceInterval();
        // For example, old time 65000 and new 488: 488 is smaller, so 66024 - 65000 = 1024 ticks,
        // which is one second.
        if (lastCadenceInterval < currentCadenceInterval) {
            lastCadenceInterval += (1024 * 64);
        }

        long currentCadenceCycles = lastData.getCadenceCycles();
        long lastCadenceCycles = cadenceData.getCadenceCycles();
        if (lastCadenceCycles < currentCadenceCycles) {
            lastCadenceCycles += (1024 * 64);
        }

        double interval = 0;
        long cadence = 0;
        interval = (((double) (lastCadenceInterval - currentCadenceInterval)) / (double) 1024);

        // A zero time difference, as for a repeated event, leaves cadence 0. Two revolutions in
        // 2048 ticks (2 s) give round(2 * 60 / 2) = 60.
        if (interval > 0) {
            cadence = Math.round(((double) (lastCadenceCycles - currentCadenceCycles)) * 60 / interval);
        }

        // A value above 200 is discarded as 0, which the next step may then replace.
        if (cadence > 200) {
            cadence = 0;
        }

        // 记录本次算出的踏频，为0时显示上一次的值
        long rawCadence = cadence;
        // Only the raw value is remembered, so a single zero shows the previous cadence but two in
        // a row show 0: raw 80 then 0 shows 80 and stores 0, and another 0 shows 0.
        if (cadence == 0) {
            cadence = _lastCadence;
        }

        _lastCadence = rawCadence;

        // The wheel half reuses the cadence locals, with the same newer-minus-older order.
        currentCadenceInterval = lastData.getWheelInterval();
        lastCadenceInterval = cadenceData.getWheelInterval();
        if (lastCadenceInterval < currentCadenceInterval) {
            lastCadenceInterval += (1024 * 64);
        }

        currentCadenceCycles = lastData.getWheelCycles();
        lastCadenceCycles = cadenceData.getWheelCycles();
        if (lastCadenceCycles < currentCadenceCycles) {
            // The wheel count is 32 bits wide, so its wrap adds 2^32 and not 65,536.
            lastCadenceCycles += (1024L * 1024L * 1024L * 4);
        }

        double distance = 0;

        // Distance is 0 when the older reading's wheel count is 0, as with a first packet lacking
        // wheel data. With 2010 and 3 revolutions it is 3 * 2010 / 1000 = 6.03.
        distance = (lastData.getWheelCycles() > 0) ? ((double) (lastCadenceCycles - currentCadenceCycles) * circumference / (double) 1000) : 0;

        double duration = 0;
        // Duration is 0 when the older reading's wheel time is 0, which also keeps speed at 0.
        duration = (lastData.getWheelInterval() > 0) ? (((double) (lastCadenceInterval - currentCadenceInterval)) / (double) 1024) : 0;

        double speed = 0;
        if (duration > 0) {
            speed = distance / duration;
        }

        // A speed of 27 or more zeroes distance, duration and speed together; 6.03 over 1 s gives
        // 6.03, which is kept.
        if (speed >= 27) {
            distance = duration = speed = 0;
        }

        LogUtil.i(TAG, "distance:" + distance + ",speed:" + speed + ",cadence:" + cadence + ",duration:" + duration);

        // The timestamp is taken when the reading is decoded, not from the device.
        return new BlueToothCadenceInfo(cadence, speed, distance, duration, System.currentTimeMillis());
    }
}
