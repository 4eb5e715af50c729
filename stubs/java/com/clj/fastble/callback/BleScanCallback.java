// Stand-in for FastBle com.clj.fastble.callback.BleScanCallback (not served by Maven Central): told
// when a scan starts, on every matching advertisement, and with the devices found when it ends.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
