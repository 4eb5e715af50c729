// Stand-in for FastBle com.clj.fastble.callback.BleWriteCallback (not served by Maven Central): each
// written packet of a write (current of total, 1-based), or why it failed.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
