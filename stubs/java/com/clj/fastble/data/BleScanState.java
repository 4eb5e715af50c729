// Stand-in for FastBle com.clj.fastble.data.BleScanState (not served by Maven Central): whether
// BleManager is scanning.
package com.clj.fastble.data;

/**
 * Unlike FastBle, these constants carry no int code.
 */
public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
