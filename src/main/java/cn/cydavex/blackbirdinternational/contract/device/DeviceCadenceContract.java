/*
 * Declares the cadence-sensor contract. The presenter starts from a Bundle and drives Bluetooth LE
 * setup, scanning and connection, sets wheel circumference and saves preferred or default devices.
 * The view shows text fields, dialogs, scanned devices, readings, battery level and which panels
 * are visible. The model declares nothing.
 */
package cn.cydavex.blackbirdinternational.contract.device;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.device.ble.BleDeviceSimpleData;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

public interface DeviceCadenceContract {

    interface IDeviceCadenceView extends IBaseActivity{
        void setBtnText(String text);
        void setEdText(String text);
        void setTitleText(String text);
        void setDeviceInfo(String content);
        void closeCustomDialog();
        String getResString(int id);
        /**
         * Pairs each BleDeviceSimpleData with a list position.
         */
        void updateOrAddData(BleDeviceSimpleData deviceBag, int position);
        /**
         * All three readings arrive as Strings rather than numbers.
         */
        void setDeviceData(String value,String speed,String distance);
        void showBatteryData(String battery);
        /**
         * Visibility is selected by an int code.
         */
        void showOrHideView(int code);
        void setDataViewNull(String content);
        void showHasSet();
        void showCustomDialog(String text);

    }

    interface IDeviceCadenceModel extends IBaseModel{
    }

    abstract class AbstractDeviceCadencePresenter extends BasePresenter<IDeviceCadenceModel, IDeviceCadenceView>{
        public abstract void initData(Bundle bundle);
        public abstract void initBleConnector();
        public abstract void startScan();
        public abstract void connectDevice(BleDeviceSimpleData deviceBag);
        /**
         * The circumference arrives as a String, so any parsing falls to the presenter.
         */
        public abstract void setCircumFerence(String circumferenceStr);
        /**
         * The device is picked by a type string plus a list position, while setDefaultDevice needs
         * only the type.
         */
        public abstract void setPrefCadenceDevice(String type,int position);
        public abstract void setDefaultDevice(String type);
        public abstract void onDestroy();
    }
}
