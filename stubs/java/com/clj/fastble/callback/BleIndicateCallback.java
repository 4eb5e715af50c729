// Stand-in for FastBle com.clj.fastble.callback.BleIndicateCallback (not served by Maven Central): the
// result of enabling indications on a characteristic, then each value it indicates.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleIndicateCallback {
    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
