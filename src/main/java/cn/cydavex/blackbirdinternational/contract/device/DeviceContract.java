/*
 * Declares the device tab's contract. The fragment view only supplies resource strings, and the
 * model declares nothing. The presenter opens the heart-rate, power, bike-computer and cadence
 * screens and prepares Bluetooth.
 */
package cn.cydavex.blackbirdinternational.contract.device;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.device.fragment.DeviceFragment;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

public interface DeviceContract {

    interface IDeviceView extends IBaseFragment{
        String getResString(int id);
    }

    interface IDeviceModel extends IBaseModel{
    }

    abstract class AbstractDevicePresenter extends BasePresenter<IDeviceModel, IDeviceView>{
        public abstract void goToHeartRateActivity();
        public abstract void goToPowerActivity();
        public abstract void goToBikeComputerActivity();
        public abstract void goToCadenceActivity();
        public abstract void initBlueTooth(Context context);
        /**
         * Takes the concrete DeviceFragment rather than IDeviceView, despite the parameter name
         * context.
         */
        public abstract void checkBluePermission(DeviceFragment context);
    }
}
