// Stand-in for FastBle com.clj.fastble.BleManager (not served by Maven Central), written over
// android.bluetooth (which Robolectric shadows). Scanning uses the adapter's BluetoothLeScanner for the
// configured time, reporting every matching advertisement and, when the scan ends (timeout or
// cancelScan), the devices found. Connecting uses BluetoothDevice.connectGatt; a connection counts as
// made once its services are discovered, failed attempts are retried setReConnectCount times, and
// setConnectOverTime bounds each attempt. notify/indicate enable the characteristic and write its
// client configuration descriptor, then forward the values it sends; write sends the data in 20-byte
// packets. GATT operations of a device run one at a time, each bounded by setOperateTimeout. Every
// callback runs on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;

    private static BleManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter adapter;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;

    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private ScanCallback leScanCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = () -> stopScan(true);

    /** Connections by MAC address, connecting or connected. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** A different Application is a new process: scans and connections of the old one are dropped. */
    public void init(Application app) {
        if (context != null && context != app) {
            scanState = BleScanState.STATE_IDLE;
            scanCallback = null;
            leScanCallback = null;
            connections.clear();
        }
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** A failed connection attempt is tried again up to count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        // Negative count and interval become 0 here, but larger counts are kept as given; FastBle
        // itself also caps the retry count at 10.
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, interval);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int time) {
        operateTimeout = time;
        return this;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public boolean isSupportBle() {
        return context != null && adapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    // ---------------------------------------------------------------- scanning

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        onMain(() -> {
            BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
            if (scanner == null || scanState == BleScanState.STATE_SCANNING) {
                callback.onScanStarted(false);
                return;
            }
            scanResults.clear();
            scanCallback = callback;
            ScanCallback le = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onMain(() -> onScanned(this, result));
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) {
                        onMain(() -> onScanned(this, result));
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    log("scan failed: " + errorCode);
                    onMain(() -> {
                        if (leScanCallback == this) {
                            stopScan(true);
                        }
                    });
                }
            };
            leScanCallback = le;
            scanState = BleScanState.STATE_SCANNING;
            // The scan runs with no system-side filter; service UUIDs from the scan rule are
            // matched afterwards in onScanned, against the UUIDs each advertisement lists.
            scanner.startScan(null, new ScanSettings.Builder().build(), le);
            callback.onScanStarted(true);
            if (scanRule.getScanTimeOut() > 0) {
                main.postDelayed(scanTimeout, scanRule.getScanTimeOut());
            }
        });
    }

    /** Stops the scan; the scan callback gets onScanFinished with the devices found so far. */
    public void cancelScan() {
        onMain(() -> stopScan(true));
    }

    private void onScanned(ScanCallback from, ScanResult result) {
        if (from != leScanCallback || scanCallback == null || result.getDevice() == null) {
            return;
        }
        UUID[] wanted = scanRule.getServiceUuids();
        if (wanted != null && wanted.length > 0) {
            List<ParcelUuid> offered = result.getScanRecord() != null ? result.getScanRecord().getServiceUuids() : null;
            boolean match = false;
            if (offered != null) {
                for (UUID uuid : wanted) {
                    if (offered.contains(new ParcelUuid(uuid))) {
                        match = true;
                        break;
                    }
                }
            }
            if (!match) {
                return;
            }
        }
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
        // Every matching advertisement reaches onScanning, so a device seen several times is
        // reported each time, while FastBle reports a device only on its first sighting in a scan.
        // The map keeps one entry per MAC, the latest result, so onScanFinished lists each device
        // once.
        scanResults.put(device.getMac(), device);
        scanCallback.onScanning(device);
    }

    private void stopScan(boolean report) {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        main.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null && leScanCallback != null) {
            scanner.stopScan(leScanCallback);
        }
        BleScanCallback callback = scanCallback;
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        leScanCallback = null;
        if (report && callback != null) {
            callback.onScanFinished(new ArrayList<>(scanResults.values()));
        }
    }

    // ---------------------------------------------------------------- connecting

    public void connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = adapter != null ? adapter.getRemoteDevice(mac.toUpperCase()) : null;
        if (device == null) {
            if (callback == null) {
                throw new IllegalArgumentException("BleGattCallback can not be Null!");
            }
            main.post(() -> callback.onConnectFail(null, new BleException("Bluetooth not enable!")));
            return;
        }
        connect(new BleDevice(device), callback);
    }

    /** An already connected device is reported connected again at once. */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        onMain(() -> {
            if (!isBlueEnable()) {
                callback.onConnectFail(bleDevice, new BleException("Bluetooth not enable!"));
                return;
            }
            Connection existing = lookup(bleDevice.getMac());
            if (existing != null && existing.connected) {
                callback.onConnectSuccess(existing.device, existing.gatt, BluetoothGatt.GATT_SUCCESS);
                return;
            }
            if (existing != null) {
                existing.close();
            }
            Connection connection = new Connection(bleDevice, callback, reConnectCount);
            connections.put(bleDevice.getMac(), connection);
            callback.onStartConnect();
            connection.open();
        });
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        Connection connection = lookup(mac);
        return connection != null && connection.connected;
    }

    private Connection lookup(String mac) {
        return mac != null ? connections.get(mac) : null;
    }

    /** Disconnects and closes the device's connection; its callback gets onDisConnected(true, ...). */
    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        onMain(() -> {
            Connection connection = lookup(bleDevice.getMac());
            if (connection == null) {
                return;
            }
            if (connection.connected) {
                BluetoothGatt gatt = connection.gatt;
                connection.close();
                connection.callback.onDisConnected(true, connection.device, gatt, BluetoothGatt.GATT_SUCCESS);
            } else {
                connection.close();
            }
        });
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.device);
        }
    }

    /** Disconnects every device and stops a running scan without reporting it. */
    public void destroy() {
        onMain(() -> stopScan(false));
        disconnectAllDevice();
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        Connection connection = bleDevice != null ? lookup(bleDevice.getMac()) : null;
        if (connection == null || !connection.connected) {
            return new ArrayList<>();
        }
        return connection.gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    // ---------------------------------------------------------------- data

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        subscribe(bleDevice, serviceUuid, notifyUuid, false, new Subscriber() {
            @Override
            public void success() {
                callback.onNotifySuccess();
            }

            @Override
            public void failure(BleException exception) {
                callback.onNotifyFailure(exception);
            }

            @Override
            public void changed(byte[] data) {
                callback.onCharacteristicChanged(data);
            }
        });
    }

    public void indicate(BleDevice bleDevice, String serviceUuid, String indicateUuid, BleIndicateCallback callback) {
        subscribe(bleDevice, serviceUuid, indicateUuid, true, new Subscriber() {
            @Override
            public void success() {
                callback.onIndicateSuccess();
            }

            @Override
            public void failure(BleException exception) {
                callback.onIndicateFailure(exception);
            }

            @Override
            public void changed(byte[] data) {
                callback.onCharacteristicChanged(data);
            }
        });
    }

    /** Sends data in packets of at most 20 bytes; each written packet is reported. */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        onMain(() -> {
            if (data == null || data.length == 0) {
                callback.onWriteFailure(new BleException("the data to be written is empty"));
                return;
            }
            Connection connection = connected(bleDevice);
            BluetoothGattCharacteristic characteristic = connection != null
                    ? connection.characteristic(serviceUuid, writeUuid) : null;
            if (connection == null) {
                callback.onWriteFailure(new BleException("This device not connect!"));
            } else if (characteristic == null) {
                callback.onWriteFailure(new BleException("this characteristic not support write!"));
            } else {
                int total = (data.length + PACKET_SIZE - 1) / PACKET_SIZE;
                Object write = new Object();
                for (int i = 0; i < total; i++) {
                    byte[] packet = Arrays.copyOfRange(data, i * PACKET_SIZE, Math.min(data.length, (i + 1) * PACKET_SIZE));
                    connection.enqueue(new WriteOp(connection, write, characteristic, packet, i + 1, total, callback));
                }
            }
        });
    }

    private void subscribe(BleDevice bleDevice, String serviceUuid, String characteristicUuid, boolean indication,
                           Subscriber subscriber) {
        onMain(() -> {
            Connection connection = connected(bleDevice);
            BluetoothGattCharacteristic characteristic = connection != null
                    ? connection.characteristic(serviceUuid, characteristicUuid) : null;
            if (connection == null) {
                subscriber.failure(new BleException("This device not connect!"));
            } else if (characteristic == null) {
                subscriber.failure(new BleException("this characteristic not support " + (indication ? "indicate!" : "notify!")));
            } else if (!connection.gatt.setCharacteristicNotification(characteristic, true)) {
                subscriber.failure(new BleException("gatt setCharacteristicNotification fail"));
            } else {
                connection.subscribers.put(characteristic.getUuid(), subscriber);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                // With no client configuration descriptor this stub reports the subscription as
                // successful, while FastBle reports a notify or indicate failure when the
                // descriptor is missing.
                if (descriptor == null) {
                    subscriber.success();
                } else {
                    connection.enqueue(new DescriptorOp(connection, descriptor, indication
                            ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, subscriber));
                }
            }
        });
    }

    private Connection connected(BleDevice bleDevice) {
        Connection connection = bleDevice != null ? lookup(bleDevice.getMac()) : null;
        return connection != null && connection.connected ? connection : null;
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }

    private void log(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    private interface Subscriber {
        void success();

        void failure(BleException exception);

        void changed(byte[] data);
    }

    /** One GATT operation of a connection's queue. */
    private abstract static class Op {
        final Connection connection;

        Op(Connection connection) {
            this.connection = connection;
        }

        /** Starts the operation; false when the stack refused it. */
        abstract boolean start();

        abstract void fail(BleException exception);
    }

    private static final class DescriptorOp extends Op {
        final BluetoothGattDescriptor descriptor;
        final byte[] value;
        final Subscriber subscriber;

        DescriptorOp(Connection connection, BluetoothGattDescriptor descriptor, byte[] value, Subscriber subscriber) {
            super(connection);
            this.descriptor = descriptor;
            this.value = value;
            this.subscriber = subscriber;
        }

        @Override
        boolean start() {
            descriptor.setValue(value);
            return connection.gatt.writeDescriptor(descriptor);
        }

        @Override
        void fail(BleException exception) {
            subscriber.failure(exception);
        }
    }

    private static final class WriteOp extends Op {
        final Object write;
        final BluetoothGattCharacteristic characteristic;
        final byte[] packet;
        final int current;
        final int total;
        final BleWriteCallback callback;

        WriteOp(Connection connection, Object write, BluetoothGattCharacteristic characteristic, byte[] packet,
                int current, int total, BleWriteCallback callback) {
            super(connection);
            this.write = write;
            this.characteristic = characteristic;
            this.packet = packet;
            this.current = current;
            this.total = total;
            this.callback = callback;
        }

        @Override
        boolean start() {
            characteristic.setValue(packet);
            return connection.gatt.writeCharacteristic(characteristic);
        }

        @Override
        void fail(BleException exception) {
            // The rest of the same write is dropped.
            for (Iterator<Op> it = connection.ops.iterator(); it.hasNext(); ) {
                Op op = it.next();
                if (op instanceof WriteOp && ((WriteOp) op).write == write) {
                    it.remove();
                }
            }
            callback.onWriteFailure(exception);
        }
    }

    /** One device's GATT link, as a BluetoothGattCallback mapped to the fastble callbacks. */
    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, Subscriber> subscribers = new HashMap<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        int retriesLeft;
        BluetoothGatt gatt;
        boolean connected;
        boolean draining;
        Op current;
        final Runnable connectTimeout = () -> failAttempt(new BleException("Timeout Exception Occurred!"));
        final Runnable opTimeout = () -> {
            Op op = current;
            current = null;
            if (op != null) {
                op.fail(new BleException("Timeout Exception Occurred!"));
            }
            next();
        };

        Connection(BleDevice device, BleGattCallback callback, int retries) {
            this.device = device;
            this.callback = callback;
            this.retriesLeft = retries;
        }

        void open() {
            log("connect " + device.getMac());
            gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                failAttempt(new BleException("GATT connect failed"));
            } else if (connectOverTime > 0) {
                main.postDelayed(connectTimeout, connectOverTime);
            }
        }

        /** Ends this link without reporting anything and forgets it. */
        void close() {
            main.removeCallbacks(connectTimeout);
            main.removeCallbacks(opTimeout);
            ops.clear();
            current = null;
            connected = false;
            BluetoothGatt old = gatt;
            gatt = null;
            connections.remove(device.getMac(), this);
            if (old != null) {
                old.disconnect();
                old.close();
            }
        }

        void failAttempt(BleException exception) {
            main.removeCallbacks(connectTimeout);
            BluetoothGatt old = gatt;
            gatt = null;
            if (old != null) {
                old.disconnect();
                old.close();
            }
            if (connections.get(device.getMac()) != this) {
                return;
            }
            if (retriesLeft > 0) {
                retriesLeft--;
                log("reconnect " + device.getMac() + " after: " + exception.getDescription());
                main.postDelayed(() -> {
                    if (connections.get(device.getMac()) == this && gatt == null) {
                        open();
                    }
                }, reConnectInterval);
            } else {
                connections.remove(device.getMac());
                callback.onConnectFail(device, exception);
            }
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service != null ? service.getCharacteristic(UUID.fromString(characteristicUuid)) : null;
        }

        /**
         * Operations of a device are queued and run one at a time, unlike FastBle, which sends
         * each GATT request straight away and leaves it to the caller to wait for the previous
         * callback.
         */
        void enqueue(Op op) {
            ops.add(op);
            next();
        }

        /**
         * Starts queued operations while none is running. An operation that completes inside start()
         * (a synchronous stack) lets this loop go on rather than nesting.
         */
        void next() {
            if (draining) {
                return;
            }
            draining = true;
            try {
                while (current == null && !ops.isEmpty() && gatt != null) {
                    Op op = ops.poll();
                    current = op;
                    boolean started = op.start();
                    if (current != op) {
                        continue;
                    }
                    if (started) {
                        if (operateTimeout > 0) {
                            main.postDelayed(opTimeout, operateTimeout);
                        }
                    } else {
                        current = null;
                        op.fail(new BleException("gatt operation was refused"));
                    }
                }
            } finally {
                draining = false;
            }
        }

        /** Ends the current operation if it is op; true when it was. */
        boolean finish(Op op) {
            if (current != op || op == null) {
                return false;
            }
            main.removeCallbacks(opTimeout);
            current = null;
            return true;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            onMain(() -> {
                if (g != gatt) {
                    return;
                }
                log("state " + device.getMac() + " status=" + status + " newState=" + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!connected && !g.discoverServices()) {
                        failAttempt(new BleException("GATT discover services failed"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    if (connected) {
                        close();
                        callback.onDisConnected(false, device, g, status);
                    } else {
                        failAttempt(new BleException("Gatt Exception Occurred! status=" + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            onMain(() -> {
                if (g != gatt || connected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    main.removeCallbacks(connectTimeout);
                    connected = true;
                    callback.onConnectSuccess(device, g, status);
                } else {
                    failAttempt(new BleException("GATT discover services failed, status=" + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            onMain(() -> {
                Op op = current;
                if (g != gatt || !(op instanceof DescriptorOp) || ((DescriptorOp) op).descriptor != descriptor || !finish(op)) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ((DescriptorOp) op).subscriber.success();
                } else {
                    op.fail(new BleException("Gatt Exception Occurred! status=" + status));
                }
                next();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onMain(() -> {
                Op op = current;
                if (g != gatt || !(op instanceof WriteOp) || ((WriteOp) op).characteristic != characteristic || !finish(op)) {
                    return;
                }
                WriteOp write = (WriteOp) op;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    write.callback.onWriteSuccess(write.current, write.total, write.packet);
                } else {
                    write.fail(new BleException("Gatt Exception Occurred! status=" + status));
                }
                next();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] data = value != null ? value.clone() : null;
            characteristic.setValue(data);
            onMain(() -> changed(g, characteristic, data));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            byte[] data = value != null ? value.clone() : null;
            onMain(() -> changed(g, characteristic, data));
        }

        private void changed(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] data) {
            Subscriber subscriber = subscribers.get(characteristic.getUuid());
            if (g == gatt && subscriber != null) {
                subscriber.changed(data);
            }
        }
    }
}
