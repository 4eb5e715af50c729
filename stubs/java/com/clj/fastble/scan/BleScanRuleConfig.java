// Stand-in for FastBle com.clj.fastble.scan.BleScanRuleConfig (not served by Maven Central): how long
// a scan runs and which advertised services a found device must offer.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    private final UUID[] serviceUuids;
    private final long scanTimeOut;

    private BleScanRuleConfig(UUID[] serviceUuids, long scanTimeOut) {
        this.serviceUuids = serviceUuids;
        this.scanTimeOut = scanTimeOut;
    }

    /** Devices must advertise one of these services; null or empty accepts every device. */
    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    /** Milliseconds after which the scan stops by itself; 0 or less scans until cancelled. */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private UUID[] serviceUuids;
        private long scanTimeOut = 10000;

        public Builder setServiceUuids(UUID[] serviceUuids) {
            this.serviceUuids = serviceUuids;
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            this.scanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(serviceUuids, scanTimeOut);
        }
    }
}
