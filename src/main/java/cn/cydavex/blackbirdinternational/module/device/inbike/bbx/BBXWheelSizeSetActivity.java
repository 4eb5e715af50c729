/*
 * Links the shared wheel size screen from BaseWheelSizeSetActivity to the BBX device connector.
 * When the given mac is connected, it asks the device for its wheel size. On request it writes
 * setDeviceWheelSize. It hands both results back to the base class through afterReadWheelSize and
 * afterWriteWheelSize. Only those two listener callbacks act; the rest have empty bodies.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import cn.cydavex.blackbirdinternational.module.device.base.baseActivity.BaseWheelSizeSetActivity;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorSettingListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceSettings;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceUIPage;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ProgressUtil;

import java.util.List;

public class BBXWheelSizeSetActivity extends BaseWheelSizeSetActivity {
    private static final String TAG = BBXWheelSizeSetActivity.class.getSimpleName();

    private BBXConnector bbxConnector;

    @Override
    public void initConnector(String name, String mac) {
        bbxConnector = BBXConnector.getInstance(getApplication());
        bbxConnector.setSettingListener(bbxSettingListener);
        LogUtil.e(TAG, "isConnected:" + bbxConnector.isConnected(mac));
        // When the mac is not connected, no read is requested and the base class receives no wheel
        // size.
        if (bbxConnector.isConnected(mac)) {
            readWheelSize();
        }
    }

    @Override
    public void readWheelSize() {
        bbxConnector.readWheelSize();
    }

    @Override
    public void setWheelSize() {
        // This class never closes the dialog itself; any closing is left to afterWriteWheelSize.
        ProgressUtil.showProgressDialog(this, "设置轮径");
        // Sends the inherited setDeviceWheelSize value as it stands when this is called.
        bbxConnector.writeWheelSize(setDeviceWheelSize);
    }

    private final ConnectorSettingListener bbxSettingListener = new ConnectorSettingListener() {
        @Override
        public void onReadHeartWarnValue(int value) {

        }

        @Override
        public void onReadDeviceSettings(DeviceSettings deviceSettings) {

        }

        @Override
        public void onWriteDeviceSettings(boolean result, int settingId) {

        }

        @Override
        public void onReadWheelSize(int wheelSize) {
            // Calls the base class directly, on whichever thread the connector uses for the
            // callback, without posting.
            afterReadWheelSize(wheelSize);
        }

        @Override
        public void onWriteWheelSize(boolean result) {
            afterWriteWheelSize(result);
        }

        @Override
        public void onWritePage(boolean result) {

        }

        @Override
        public void onWriteHeartWarnValue(boolean result) {

        }

        @Override
        public void onReadPage(List<DeviceUIPage> pages) {

        }

        @Override
        public void onRestoreFactory(boolean result) {

        }

        @Override
        public void onFormatData(boolean result) {

        }
    };
}
