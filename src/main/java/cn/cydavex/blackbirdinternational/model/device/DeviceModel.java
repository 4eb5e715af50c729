/*
 * Device model built on BaseModel. It holds no fields, so getInstance just builds a fresh object
 * on every call.
 */
package cn.cydavex.blackbirdinternational.model.device;

import cn.cydavex.blackbirdinternational.contract.device.DeviceContract;
import cn.cydavex.sdk.base.BaseModel;

public class DeviceModel extends BaseModel implements DeviceContract.IDeviceModel {

    public static DeviceModel getInstance() {
        return new DeviceModel();
    }
}
