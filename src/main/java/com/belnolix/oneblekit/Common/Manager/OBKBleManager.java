/*
 * Public calls are moved onto the main thread and go through one queue whose head is held in
 * m_current from the moment it is taken, even while its delay is pending. The matching GATT
 * callback, a five-second timeout or a start that returns false ends the head and starts the next.
 * Every GATT callback is reposted to the main thread and dropped unless it comes from the
 * BluetoothGatt held in m_gatt, so closing a link, which nulls that field first, silences it.
 * setDeviceType must come before connecting, because the protocol is created there.
 */
package com.belnolix.oneblekit.Common.Manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerProtocol;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceType;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Devices.OBKDeviceUuidType;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBase;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBaseCallBack;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;
import com.belnolix.oneblekit.Sweat.Protocol.Protocol.OBKSweatProtocol;

import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

/**
 * One device's GATT link (android.bluetooth) and its protocol. Connecting discovers the services and
 * enables the notifications of the device's frame and OTA channels (reported as Blesynchronizing,
 * then BleConnected). Reads, notification switches, writes and MTU requests run one at a time; a
 * write may wait a given number of ms first (file packets are paced that way). Every value read or
 * notified goes to the protocol; the protocol's writes, MTU wish and results come back here. All
 * work and every callback runs on the main thread.
 */
public class OBKBleManager {

    /**
     * The standard Client Characteristic Configuration descriptor; writing it tells the peer to
     * start or stop sending notifications or indications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Longest wait for a started operation's callback; after it the queue moves on as if the
     * operation had ended.
     */
    private static final long OPERATE_TIMEOUT_MS = 5000;

    private final Context m_context;
    private final OBKBleManagerCallBack m_callBack;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<GattOp> m_ops = new ArrayDeque<>();
    /**
     * The operation at the head of the queue; it is set before any delay starts, so nothing else
     * starts until it ends, and null means the queue is idle.
     */
    private GattOp m_current;
    /**
     * Ends whatever operation is current when it fires; finish ignores a null current.
     */
    private final Runnable m_opTimeout = () -> finish(m_current);

    private OBKBleDeviceType m_deviceType = OBKBleDeviceType.BleBikeComputer;
    private OBKProtocolBase m_protocol;
    private BluetoothGatt m_gatt;
    /**
     * True only after the last queued step of servicesReady has run. It makes a discovery result
     * that arrives after set-up be ignored, and it marks a loss after that point as a plain
     * disconnect rather than a connect failure.
     */
    private boolean m_connected;
    private BroadcastReceiver m_stateReceiver;

    public OBKBleManager(Context context, OBKBleManagerCallBack callBack) {
        // The application context is kept when there is one, so the receiver and the GATT link do
        // not hold on to an activity.
        Context app = context.getApplicationContext();
        m_context = app != null ? app : context;
        m_callBack = callBack;
    }

    /**
     * Picks the protocol of the device kind; call before connecting.
     */
    public void setDeviceType(OBKBleDeviceType deviceType) {
        m_deviceType = deviceType;
        if (deviceType == OBKBleDeviceType.BleDeviceSweat) {
            m_protocol = new OBKSweatProtocol(m_protocolCallBack);
        } else {
            m_protocol = new OBKBikeComputerProtocol(m_protocolCallBack);
        }
    }

    /**
     * Commands reach the protocol on the main thread; before setDeviceType they are dropped.
     */
    public void receiveApiCmd(int cmdId, Object value) {
        onMain(() -> {
            if (m_protocol != null) {
                m_protocol.receiveApiCmd(cmdId, value);
            }
        });
    }

    public void connecBluetooth(String address) {
        onMain(() -> {
            BluetoothAdapter adapter = enabledAdapter();
            if (adapter != null) {
                // getRemoteDevice accepts only upper-case hex addresses, hence the conversion.
                // With Bluetooth off nothing is attempted, and enabledAdapter has already reported
                // the error.
                connect(adapter.getRemoteDevice(address.toUpperCase()));
            }
        });
    }

    public void connecBluetooth(BluetoothDevice device) {
        onMain(() -> {
            if (enabledAdapter() != null) {
                connect(device);
            }
        });
    }

    public void disconnectBle() {
        onMain(() -> {
            // Without a link nothing is reported, so calling this twice sends one BleDisconnected.
            if (m_gatt != null) {
                linkLost();
            }
        });
    }

    /**
     * Follows the phone's Bluetooth switch (BleTurnOn / BleTurnOff; turning off also ends the
     * link).
     */
    public void registerBleListenerReceiver() {
        // A second call while registered does nothing, so the receiver is never registered twice.
        if (m_stateReceiver != null) {
            return;
        }
        m_stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver runs on the main thread, so it may touch m_gatt directly; states in
                // between, such as turning on or turning off, are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    status(OBKBleDeviceStatus.BleTurnOn);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    if (m_gatt != null) {
                        linkLost();
                    }
                    status(OBKBleDeviceStatus.BleTurnOff);
                }
            }
        };
        m_context.registerReceiver(m_stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBleListenerReceiver() {
        if (m_stateReceiver != null) {
            m_context.unregisterReceiver(m_stateReceiver);
            m_stateReceiver = null;
        }
    }

    /**
     * Asks for this ATT MTU; the protocol then writes MTU - 3 bytes at a time.
     */
    public void setBleMaxMtu(int mtu) {
        onMain(() -> enqueue(new MtuOp() {
            @Override
            boolean start(BluetoothGatt gatt) {
                // Queued like the other operations, since Android runs one GATT operation at a
                // time per link; onMtuChanged passes the agreed size on to the protocol.
                return gatt.requestMtu(mtu);
            }
        }));
    }

    public void readCharacteristicValue(String characteristicUUID, int delayMs) {
        onMain(() -> {
            BluetoothGattCharacteristic characteristic = characteristic(characteristicUUID);
            // An unknown characteristic, or no link, queues nothing, so no value is delivered and
            // no error is reported.
            if (characteristic == null) {
                return;
            }
            enqueue(new GattOp(delayMs) {
                @Override
                boolean start(BluetoothGatt gatt) {
                    return gatt.readCharacteristic(characteristic);
                }
            });
        });
    }

    public void setCharacteristicNotification(String characteristicUUID, boolean isEnable, int delayMs) {
        onMain(() -> {
            BluetoothGattCharacteristic characteristic = characteristic(characteristicUUID);
            if (characteristic != null) {
                enqueue(notifyOp(characteristic, isEnable, delayMs));
            }
        });
    }

    /**
     * withResponse false writes without response, as file packets are.
     */
    public void writeToBle(String characteristicUUID, byte[] data, boolean withResponse, int delayMs) {
        onMain(() -> {
            BluetoothGattCharacteristic characteristic = characteristic(characteristicUUID);
            // Null or empty data and unknown characteristics are dropped without a report.
            if (characteristic == null || data == null || data.length == 0) {
                return;
            }
            enqueue(new GattOp(delayMs) {
                @Override
                boolean start(BluetoothGatt gatt) {
                    // Write type and value are set only when the operation starts. Queued writes
                    // to one characteristic share the same object, and each must carry its own
                    // data at the moment it is sent.
                    characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                            : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    characteristic.setValue(data);
                    return gatt.writeCharacteristic(characteristic);
                }
            });
        });
    }

    // ---------------------------------------------------------------- link

    /**
     * The phone's adapter when Bluetooth is on; otherwise the error is reported and null returned.
     */
    private BluetoothAdapter enabledAdapter() {
        BluetoothManager manager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            m_callBack.bleConnectError("Bluetooth is not enabled", this);
            return null;
        }
        return adapter;
    }

    /**
     * An earlier link is closed without a BleDisconnected report; its late callbacks are ignored
     * because m_gatt no longer holds it.
     */
    private void connect(BluetoothDevice device) {
        if (m_gatt != null) {
            closeGatt();
        }
        if (m_protocol != null) {
            m_protocol.bleDevice = device;
        }
        // The callback sees bleConnectDevice, then BleConnecting, and later either
        // Blesynchronizing and BleConnected or an error followed by BleDisconnected.
        m_callBack.bleConnectDevice(device, this);
        status(OBKBleDeviceStatus.BleConnecting);
        // autoConnect false makes one direct attempt, and TRANSPORT_LE keeps a dual-mode device on
        // Bluetooth Low Energy.
        m_gatt = device.connectGatt(m_context, false, m_gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (m_gatt == null) {
            m_callBack.bleConnectError("GATT connect failed", this);
            status(OBKBleDeviceStatus.BleDisconnected);
        }
    }

    /**
     * Ends the link and reports it: pending operations and the protocol's queue are dropped.
     */
    private void linkLost() {
        closeGatt();
        if (m_protocol != null) {
            m_protocol.bleErrorReconnect();
        }
        status(OBKBleDeviceStatus.BleDisconnected);
    }

    private void closeGatt() {
        m_handler.removeCallbacks(m_opTimeout);
        m_ops.clear();
        m_current = null;
        m_connected = false;
        // m_gatt is cleared before disconnect and close, so any callback still posted for this
        // link fails the gatt == m_gatt checks and is ignored.
        BluetoothGatt gatt = m_gatt;
        m_gatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void servicesReady() {
        status(OBKBleDeviceStatus.Blesynchronizing);
        // The notify UUIDs of the device kind are switched on one after another. A UUID the device
        // lacks is skipped, so BleConnected can follow with fewer channels enabled.
        List<String> notifyUuids = (List<String>) OBKBleUuids.getDeviceUuid(m_deviceType, OBKDeviceUuidType.DeviceUuidNotify, null);
        for (String uuid : notifyUuids) {
            BluetoothGattCharacteristic characteristic = characteristic(uuid);
            if (characteristic != null) {
                enqueue(notifyOp(characteristic, true, 0));
            }
        }
        // This last step runs only after every descriptor write ahead of it has ended or timed
        // out. It returns false, so finish runs at once and the queue goes on.
        enqueue(new GattOp(0) {
            @Override
            boolean start(BluetoothGatt gatt) {
                m_connected = true;
                status(OBKBleDeviceStatus.BleConnected);
                return false;
            }
        });
    }

    private void status(OBKBleDeviceStatus status) {
        m_callBack.bleConnectStatus(status, this);
    }

    private BluetoothGattCharacteristic characteristic(String uuid) {
        if (m_gatt == null || uuid == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException on a malformed string; the first service
        // holding the UUID wins.
        UUID id = UUID.fromString(uuid);
        for (BluetoothGattService service : m_gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(id);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Hands a value to the protocol on a copy of its characteristic, so a later value cannot
     * replace it before it is read.
     */
    private void deliver(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null) {
            return;
        }
        // Every value is logged as hex before it reaches the protocol, even when no protocol is
        // set.
        m_callBack.bleConnectLog(characteristic.getUuid() + " " + OBKBleTools.bytesToHexString(value), this);
        if (m_protocol != null) {
            BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            copy.setValue(value);
            m_protocol.receiveBleData(copy);
        }
    }

    // ---------------------------------------------------------------- operations

    /** One GATT operation; start answers whether a GATT callback will end it. */
    private abstract static class GattOp {
        final int delayMs;

        GattOp(int delayMs) {
            this.delayMs = delayMs;
        }

        abstract boolean start(BluetoothGatt gatt);
    }

    /** An MTU request: only onMtuChanged ends it, as the peer or the system may change the MTU too. */
    private abstract static class MtuOp extends GattOp {
        MtuOp() {
            super(0);
        }
    }

    /**
     * Switches notification in two steps: setCharacteristicNotification routes values to this
     * client, and the descriptor write tells the peer. A failed first step or a missing descriptor
     * returns false, so the queue moves on without waiting.
     */
    private GattOp notifyOp(BluetoothGattCharacteristic characteristic, boolean enable, int delayMs) {
        return new GattOp(delayMs) {
            @Override
            boolean start(BluetoothGatt gatt) {
                if (!gatt.setCharacteristicNotification(characteristic, enable)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    return false;
                }
                // A characteristic that can indicate gets indications, even if it can also notify.
                boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        };
    }

    private void enqueue(GattOp op) {
        // Without a link, operations are dropped, not kept for the next connection.
        if (m_gatt == null) {
            return;
        }
        m_ops.add(op);
        next();
    }

    private void next() {
        if (m_current != null || m_gatt == null) {
            return;
        }
        GattOp op = m_ops.poll();
        if (op == null) {
            return;
        }
        m_current = op;
        // During the delay m_current already holds the op, so later operations wait behind it; a
        // write with a 20 ms delay holds back everything queued after it by 20 ms.
        if (op.delayMs > 0) {
            m_handler.postDelayed(() -> begin(op), op.delayMs);
        } else {
            begin(op);
        }
    }

    private void begin(GattOp op) {
        // A delayed start whose op was cleared by closeGatt, or replaced after a reconnect, stops
        // here.
        if (m_current != op) {
            return;
        }
        if (m_gatt != null && op.start(m_gatt)) {
            // True means a callback will end the op; the timeout covers a callback that never
            // comes.
            m_handler.postDelayed(m_opTimeout, OPERATE_TIMEOUT_MS);
        } else {
            finish(op);
        }
    }

    private void finish(GattOp op) {
        // Late callbacks and timeouts for an op that already ended, or for a closed link, find
        // m_current changed and are ignored.
        if (op == null || m_current != op) {
            return;
        }
        m_handler.removeCallbacks(m_opTimeout);
        m_current = null;
        next();
    }

    private void onMain(Runnable runnable) {
        // On the main thread the work runs at once, so calls from there act synchronously; from
        // other threads it is posted and runs later, in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            m_handler.post(runnable);
        }
    }

    private final BluetoothGattCallback m_gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            m_handler.post(() -> {
                if (gatt != m_gatt) {
                    return;
                }
                // A connected state with an error status goes to the second branch; states such as
                // connecting match neither branch and are ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    m_callBack.bleConnectLog("connected, discovering services", OBKBleManager.this);
                    if (!gatt.discoverServices()) {
                        m_callBack.bleConnectError("GATT discover services failed", OBKBleManager.this);
                        linkLost();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    // A drop before BleConnected is also reported as a connect error; after it,
                    // only BleDisconnected is reported.
                    if (!m_connected) {
                        m_callBack.bleConnectError("GATT connect failed, status " + status, OBKBleManager.this);
                    }
                    linkLost();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            m_handler.post(() -> {
                // A discovery result that arrives after set-up has finished is ignored.
                if (gatt != m_gatt || m_connected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    servicesReady();
                } else {
                    m_callBack.bleConnectError("GATT discover services failed, status " + status, OBKBleManager.this);
                    linkLost();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // The newer callback carries the value; it is copied before posting, so nothing
            // written into the array later can change what is delivered.
            read(gatt, characteristic, value != null ? value.clone() : null, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The older callback leaves the value in the characteristic, where the next read or
            // notification may overwrite it, so it is cloned here on the callback thread.
            byte[] value = characteristic.getValue();
            read(gatt, characteristic, value != null ? value.clone() : null, status);
        }

        private void read(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            m_handler.post(() -> {
                if (gatt != m_gatt) {
                    return;
                }
                // A failed read delivers nothing, but still ends the operation, so the queue does
                // not stall until the timeout.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    deliver(characteristic, value);
                }
                finish(m_current);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Notifications are not queued operations: they never call finish and can arrive at
            // any time between operations.
            byte[] data = value != null ? value.clone() : null;
            m_handler.post(() -> {
                if (gatt == m_gatt) {
                    deliver(characteristic, data);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onCharacteristicChanged(gatt, characteristic, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            m_handler.post(() -> {
                if (gatt == m_gatt) {
                    // Success and failure both end the current operation, so the next queued step
                    // starts either way.
                    finish(m_current);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            m_handler.post(() -> {
                if (gatt == m_gatt) {
                    // The descriptor writes from notifyOp end here, whatever their status.
                    finish(m_current);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            m_handler.post(() -> {
                if (gatt != m_gatt) {
                    return;
                }
                m_callBack.bleConnectLog("MTU " + mtu, OBKBleManager.this);
                if (m_protocol != null) {
                    // The ATT write header takes 3 bytes, so an MTU of 247 leaves 244 bytes of
                    // data per write, and the default 23 leaves 20.
                    m_protocol.setSendMaxByte(mtu - 3);
                }
                // An MTU change that arrives while a read or write is current updates the
                // protocol's size but leaves that operation running.
                if (m_current instanceof MtuOp) {
                    finish(m_current);
                }
            });
        }
    };

    private final OBKProtocolBaseCallBack m_protocolCallBack = new OBKProtocolBaseCallBack() {
        @Override
        public void writeCmdData(byte[] value, String uuid, boolean write, int size, OBKProtocolBase protocolBase) {
            // The protocol's size argument is used as the delay in ms before the write, and its
            // write flag selects a write with response.
            writeToBle(uuid, value, write, size);
        }

        @Override
        public void setMaxMtu(int maxLength, OBKProtocolBase protocolBase) {
            setBleMaxMtu(maxLength);
        }

        @Override
        public void synchronizationStatus(OBKBleDeviceStatus type, OBKProtocolBase protocolBase) {
            status(type);
        }

        @Override
        public void analyticalBleData(Object obj, int oidNumber, OBKProtocolBase protocolBase) {
            m_callBack.bleResultData(obj, oidNumber, OBKBleManager.this);
        }

        @Override
        public void analyticalBaseData(Object obj, int oidNumber, OBKProtocolBase protocolBase) {
            m_callBack.bleBaseResultData(obj, oidNumber, OBKBleManager.this);
        }
    };
}
