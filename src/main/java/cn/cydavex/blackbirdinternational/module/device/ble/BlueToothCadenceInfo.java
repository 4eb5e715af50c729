package cn.cydavex.blackbirdinternational.module.device.ble;

import cn.cydavex.blackbirdinternational.module.device.helper.BLKBlueToothCadenceInfo;

/**
 * The values BlueToothConnector computes from two cadence/speed sensor readings; the same values
 * as the helper package's BLKBlueToothCadenceInfo.
 */
public class BlueToothCadenceInfo extends BLKBlueToothCadenceInfo {

    /**
     * Passes every value through unchanged. The units are described on BLKBlueToothCadenceInfo.
     */
    public BlueToothCadenceInfo(long cadence, double speed, double distance, double duration, long timeStamp) {
        super(cadence, speed, distance, duration, timeStamp);
    }
}
