/*
 * Stateless model for the cadence device. Each getInstance call returns a new object rather than a
 * shared one.
 */
package cn.cydavex.blackbirdinternational.model.device;

import cn.cydavex.blackbirdinternational.contract.device.DeviceCadenceContract;

public class DeviceCadenceModel implements DeviceCadenceContract.IDeviceCadenceModel {

    public static DeviceCadenceModel getInstance() {
        return new DeviceCadenceModel();
    }

}
