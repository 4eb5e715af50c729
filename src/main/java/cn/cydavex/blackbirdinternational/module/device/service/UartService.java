/*
 * Keeps at most one GATT link to a bike computer and drives it through a fixed chain: connect()
 * opens the link, the connection callback starts service discovery, discovery turns on TX
 * notifications, and the descriptor write confirms them with ACTION_NOTIFICATION. A client binds,
 * calls initialize() once and then connect(). Writes succeed only after discovery has found the
 * UART service. Every GATT callback is checked against mBluetoothGatt, so events from a link that
 * was replaced or closed are dropped, and unbinding closes the link.
 */
package cn.cydavex.blackbirdinternational.module.device.service;

import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.cydavex.blackbirdinternational.util.LogUtil;

import java.util.UUID;

/**
 * The bike computer's Nordic UART link (bound by the device screens, and the transport of
 * com.melnevel.ble.SuperIgsBiz): connects to a device by address, enables notifications of its
 * TX characteristic and writes to its RX characteristic. What happens is sent as local broadcasts
 * (ACTION_*; received data under EXTRA_DATA) and received data also to the UartServiceCallback.
 */
public class UartService extends Service {
    private static final String TAG = UartService.class.getSimpleName();

    /**
     * Receivers must match these strings exactly. They go out only through LocalBroadcastManager,
     * so only receivers inside this app get them.
     */
    public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
    /** TX notifications are on: the device can be talked to. */
    public static final String ACTION_NOTIFICATION = "com.nordicsemi.nrfUART.NOTIFICATION";
    public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor: the device starts notifying
     * only after ENABLE_NOTIFICATION_VALUE is written to it.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Gets what the device sends over TX.
     */
    public interface UartServiceCallback {
        void onDataReceive(byte[] rawValue);
    }

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    /**
     * The binder hands out this service object itself, so only clients in the same process can use
     * it.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private UartServiceCallback uartServiceCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Closing here drops the GATT link and forgets the address, so the next client's connect
     * builds a new link.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public void setUartServiceCallback(UartServiceCallback uartServiceCallback) {
        this.uartServiceCallback = uartServiceCallback;
    }

    /**
     * Finds the Bluetooth adapter; false when the phone has none.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
        if (mBluetoothAdapter == null) {
            LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Starts connecting (the outcome comes as a broadcast); the last device's link is reused.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtil.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // For the same address with a live GATT object, it reconnects through that object instead
        // of opening a new one.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        // Releases the previous link first. Any late callbacks from it no longer match
        // mBluetoothGatt and are ignored.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct connection attempt. TRANSPORT_LE forces LE on dual-mode
        // devices.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    /**
     * Keeps the GATT object, so a later connect() to the same address can reuse it.
     * STATE_DISCONNECTED then arrives as ACTION_GATT_DISCONNECTED.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothDeviceAddress = null;
    }

    /**
     * Writes one packet (20 bytes at most) to the device's RX; false when it could not be started.
     */
    public boolean writeRXCharacteristic(byte[] value) {
        // Null, and so false, before connecting, after close(), or before discovery has found the
        // UART service.
        BluetoothGattCharacteristic rx = characteristic(RX_CHAR_UUID);
        if (rx == null) {
            return false;
        }
        rx.setValue(value);
        // Android's GATT runs one operation at a time, so this returns false while an earlier
        // write or the CCCD write is still in flight.
        return mBluetoothGatt.writeCharacteristic(rx);
    }

    /**
     * The device's control frames (0xaa ...) go over the same RX characteristic.
     */
    public boolean writeCtrlRXCharacteristic(byte[] value) {
        return writeRXCharacteristic(value);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        // getService returns null until service discovery has finished.
        BluetoothGattService service = mBluetoothGatt.getService(RX_SERVICE_UUID);
        return service != null ? service.getCharacteristic(uuid) : null;
    }

    private void enableTXNotification() {
        BluetoothGattCharacteristic tx = characteristic(TX_CHAR_UUID);
        if (tx == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // This only enables delivery on the phone. The device sends nothing until the CCCD write
        // below succeeds.
        mBluetoothGatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        // With no CCCD there is nothing to write, so readiness is announced at once.
        if (descriptor == null) {
            broadcastUpdate(ACTION_NOTIFICATION);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Readiness is announced from onDescriptorWrite once this write succeeds.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    private void broadcastUpdate(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * The broadcast receivers and the callback get the same array. The broadcast is sent first.
     */
    private void dataReceived(byte[] value) {
        if (value == null) {
            return;
        }
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_DATA, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (uartServiceCallback != null) {
            uartServiceCallback.onDataReceive(value);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Ignores callbacks from a GATT object that connect() or close() has replaced.
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // The discovery result arrives in onServicesDiscovered, which continues the chain.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The status is not checked, so a failed connection attempt is also reported as a
                // disconnect. Intermediate states are ignored.
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                enableTXNotification();
            } else {
                // After a failed discovery nothing is broadcast, so listeners see a connection but
                // never a notification-ready event.
                LogUtil.e(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Failed writes and writes to other descriptors broadcast nothing.
            if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS
                    && TX_CHAR_UUID.equals(descriptor.getCharacteristic().getUuid())) {
                broadcastUpdate(ACTION_NOTIFICATION);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (gatt == mBluetoothGatt && TX_CHAR_UUID.equals(characteristic.getUuid())) {
                // Receivers get a copy, not the array passed in by the stack.
                dataReceived(value != null ? value.clone() : null);
            }
        }

        // Android versions before API 33 call this two-argument form. It reads the value from the
        // characteristic and forwards it, so both forms follow the same path.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onCharacteristicChanged(gatt, characteristic, value);
        }
    };
}
