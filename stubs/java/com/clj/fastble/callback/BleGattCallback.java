// Stand-in for FastBle com.clj.fastble.callback.BleGattCallback (not served by Maven Central): the
// course of one connection: started, failed or succeeded (services discovered), and disconnected.
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Unlike FastBle's, this stub does not extend BluetoothGattCallback.
 */
public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** isActiveDisConnected is true when the app asked for the disconnect. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
