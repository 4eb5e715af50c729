/*
 * Defines the contract between a device-binding screen, its presenter and its model. Model calls
 * return nothing and hand their results back as strings through SimpleCallBack<String>. The
 * presenter therefore relays each outcome to the view through methods such as updateVersionStatus
 * or showShortToast. The presenter's abstract methods cover connecting, binding, firmware upgrade
 * and navigation. initData takes the screen's Bundle, and onDestroy takes the Activity being torn
 * down.
 */
package cn.cydavex.blackbirdinternational.contract.device.inbike;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

public interface DeviceBindContract {
    interface IDeviceBindView extends IBaseActivity {
        void updateDeviceConnectStatus();

        void updateDeviceDisConnectStatus(boolean mBind);

        void showShortToast(String resString);

        void showLongToast(String resString);

        void showSnackBarLong(String resString);

        void updateViewsStatus(boolean mBind);

        void showSnackBarShort(String resString);

        void showDeviceConnecting();

        void setUpgradeStatus();

        void showCustomLoadingDialog(String resString);

        void hideCustomDialog();

        void closeCustomLoadingDialog();

        void showCustomDialog(String resString);

        void setTipsViewText(String resString);

        /**
         * Resolves an Android string resource id to text. The toast, snack bar and dialog methods
         * here take already-resolved text rather than resource ids.
         */
        String getResString(int resId);

        String getUpdateTipsText();

        void updateVersionStatus(int result, String versionName);

        void showSegmentView();

        void updateDfuSUcceed();

        void updateDfuFailed();

        void setHeartAlarmValue(int heartWarn);
    }

    interface IDeviceBindModel extends IBaseModel {
        /**
         * editHeartWarn is passed as a String here, while setHeartAlarmValue and
         * writeHeartWarnValue use an int, so callers convert between the two forms.
         */
        void bindBbs(String phone, long id, String deviceAddress, String editHeartWarn, SimpleCallBack<String> callback);

        void getCurrentFirmware(String productId, String versionName, SimpleCallBack<String> callback);

        void getFirmwareVersion(String productId, String currentVersion, String type, String name, SimpleCallBack<String> callback);

        void sendMessageToServer(String uname, String msg, long userId, String deviceAddress, SimpleCallBack<String> callback);

        void setFirmwareVersion(String name, String versionName, String versionName2, SimpleCallBack<String> callback);
    }

    abstract class AbstractDevicePresenter extends BasePresenter<IDeviceBindModel, IDeviceBindView> {
        public abstract void initBleConnector(String deviceAddress);

        public abstract void unregisterDfu();

        public abstract void toRecordActivity();

        /**
         * isDeviceConnected and hasDeviceBond are the presenter's only methods that return a
         * value. Every other method returns void and reports back through the view.
         */
        public abstract boolean isDeviceConnected();

        public abstract void connectDevice();

        public abstract void bindDevice();

        public abstract void showResetAndExitDialog();

        public abstract void onClickBack();

        public abstract void disconnectDevice();

        public abstract void initData(Bundle bundle);

        public abstract void onDestroy(Activity activity);

        public abstract void toResetFactory();

        /**
         * startRecoverDFUMode and continueDFU both take the device address as an argument, as
         * initBleConnector does.
         */
        public abstract void startRecoverDFUMode(String deviceAddress);

        public abstract void continueDFU(String deviceAddress);

        public abstract void upgrade(String componentName);

        public abstract void toDownloadFirmware(String firmwareVersionUrl);

        public abstract void toWheelSetActivity();

        public abstract void toBBXSegmentListActivity();

        public abstract boolean hasDeviceBond();

        public abstract void showSettingHeartAlarmValueDialog();

        public abstract void showForceDialog(Context context, String resString);

        public abstract void writeHeartWarnValue(int newHeartWarn);

        public abstract void toUISettingActivity();

        public abstract void toSystemSettingActivity();

        public abstract void toCleanDeviceData();
    }
}
