package cn.cydavex.blackbirdinternational.module.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for a Bluetooth LE device at the radio's edge (a heart-rate, cadence or power sensor, a
 * bike computer), which can't be had here. It sits under android.bluetooth as Robolectric shadows it
 * (and so under the fastble stand-in and the app's own GATT code): a scan running when advertise() is
 * called finds it, a GATT link to it connects (the link comes up a moment after connectGatt, as on a
 * phone) and discovers its services, and it hands the app the bytes a test gives it (notify, read
 * values). What the app writes to it is kept (written) and passed to the reply hook, whose answer is
 * sent a moment later, as a device answers.
 */
public final class FakePeripheral {

    /**
     * The Client Characteristic Configuration descriptor from the Bluetooth standard. Enabling
     * notifications writes to it, so every characteristic is given one.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Link-up and replies are posted here, so they run only when the test lets the main looper
     * run, after the app's call has returned.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final BluetoothDevice device;
    private final String name;
    private final List<BluetoothGattService> services = new ArrayList<>();
    /** Every packet the app wrote to any characteristic, in order. */
    public final List<byte[]> written = new ArrayList<>();
    /**
     * The link and the app's callback are set only once the app connects. notify() before that
     * fails on the null callback.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private Consumer<byte[]> onWrite;

    /** Turns the phone's radio on (BLE present, adapter enabled, Bluetooth permissions held). */
    public static BluetoothAdapter radioOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Without the BLE feature, the enabled adapter and these runtime permissions, the app's
        // checks stop before scanning or connecting.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public FakePeripheral(String mac, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.device = adapter.getRemoteDevice(mac);
        this.name = name;
        shadowOf(device).setName(name);
        // From now on connectGatt to this address goes through accept().
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Adds a service with the given characteristics (read, write, notify; each with a CCCD). */
    public FakePeripheral service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            // Every characteristic gets all four properties, so the app can read it, write it with
            // or without response, and subscribe to it.
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
        }
        services.add(service);
        return this;
    }

    /** The value a read of the characteristic returns. */
    public FakePeripheral value(UUID characteristic, byte[] value) {
        // find() throws unless service() added the characteristic first.
        find(characteristic).setValue(value);
        return this;
    }

    /** What the device answers to each packet the app writes (called on the main thread, after the write). */
    public FakePeripheral onWrite(Consumer<byte[]> reply) {
        this.onWrite = reply;
        return this;
    }

    /** Sends one advertisement (name and service UUIDs) to every scan running now, old and new API. */
    public void advertise(int rssi) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        byte[] record = advertisement();
        // Each scan list is copied first, so a callback that stops its scan during the loop does
        // not change the list being walked.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
        // The scanner is null while Bluetooth is off. Then only old-API scans are told.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, System.nanoTime());
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** True while the app holds a connected GATT link to this device. */
    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The device sends a notification of the characteristic with these bytes. */
    public void notify(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic ch = find(characteristic);
        ch.setValue(value);
        // This goes straight to the app's callback, not through Relay. The app gets its own copy
        // of the bytes.
        appCallback.onCharacteristicChanged(gatt, ch, value.clone());
    }

    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            if (c != null) {
                return c;
            }
        }
        throw new IllegalArgumentException(name + " has no characteristic " + uuid);
    }

    /** A new GATT link from the app: offer the services, watch writes, come up shortly. */
    private void accept(BluetoothGatt link) {
        // Services must be on the shadow for discovery to find them, and each characteristic must
        // be allowed before setCharacteristicNotification succeeds.
        ShadowBluetoothGatt shadow = shadowOf(link);
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        gatt = link;
        appCallback = shadow.getGattCallback();
        // Relay takes the app's place as the callback, so writes are seen first; everything Relay
        // forwards still reaches the app.
        shadow.setGattCallback(new Relay(appCallback));
        // The link comes up after connectGatt returns, unless the app has already connected or
        // closed it by then.
        MAIN.post(() -> {
            if (!shadowOf(link).isConnected() && !shadowOf(link).isClosed()) {
                link.connect();
            }
        });
    }

    /**
     * Each AD structure is a length byte (type plus data), a type and data: flags (type 0x01,
     * 0x06), then the complete local name (type 0x09) in UTF-8.
     */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        for (BluetoothGattService s : services) {
            String u = s.getUuid().toString();
            // Only Bluetooth Base UUIDs shrink to 16 bits and are listed, as type 0x03 low byte
            // first: 0000180d-... becomes 0x0d 0x18. The 128-bit UART UUID is never advertised.
            if (u.endsWith("-0000-1000-8000-00805f9b34fb") && u.startsWith("0000")) {
                int short16 = Integer.parseInt(u.substring(4, 8), 16);
                out.write(3);
                out.write(0x03);
                out.write(short16 & 0xff);
                out.write(short16 >> 8);
            }
        }
        return out.toByteArray();
    }

    /** Passes the stack's callbacks on to the app's callback, and hands written packets to the device. */
    private final class Relay extends BluetoothGattCallback {
        /**
         * Callbacks not overridden here are not passed on; notifications bypass Relay.
         */
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // A null value is kept as an empty packet. The clone keeps the stored packet from
            // changing with later writes.
            byte[] packet = c.getValue() == null ? new byte[0] : c.getValue().clone();
            written.add(packet);
            app.onCharacteristicWrite(g, c, status);
            if (onWrite != null) {
                // The reply is posted, so the app sees its write complete before the device
                // answers.
                MAIN.post(() -> onWrite.accept(packet));
            }
        }
    }
}
