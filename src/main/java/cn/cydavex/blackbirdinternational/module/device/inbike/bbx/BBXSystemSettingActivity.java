/*
 * Shows and edits three on/off settings of a connected bike device (auto sleep, auto pause, auto
 * record), and offers clearing device data and a factory reset. initParam takes name and mac from
 * the intent extras, gets the shared BBXConnector, registers connectorSettingListener and, if that
 * mac is connected, asks the device for its settings. The read result fills both the current and
 * the "old" flags and then sets the toggles. Each toggle change writes only when its value differs
 * from the last value the device confirmed. Listener callbacks hand UI work to bikeHandler through
 * post, so it runs on that handler's looper.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorSettingListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceSettings;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceUIPage;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ProgressUtil;
import cn.cydavex.sdk.util.ToastUtil;

import com.zcw.togglebutton.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.List;

public class BBXSystemSettingActivity extends BaseActivity {

    private static final String TAG = BBXSystemSettingActivity.class.getSimpleName();

    private ToggleButton btnSleep;
    private ToggleButton btnPause;
    private ToggleButton btnStart;

    /**
     * Used only through post and postDelayed, so callback results and the delayed dialog closing
     * run on the looper of the thread that constructed the activity.
     */
    BikeHandler bikeHandler = new BikeHandler(this);

    private BBXConnector connector;

    /**
     * Current switch values, set by a device read or by the user flipping a toggle.
     */
    private boolean isAutoPause;
    private boolean isAutoSleep;
    private boolean isAutoStart;

    /**
     * Last values the device confirmed, from a read or a successful write; a toggle change is
     * written only when it differs from these.
     */
    private boolean oldIsAutoPause;
    private boolean oldIsAutoSleep;
    private boolean oldIsAutoStart;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bb18_system_setting_layout;
    }

    @Override
    protected void initParam() {
        super.initParam();
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        String name = bundle.getString("name");
        String mac = bundle.getString("mac");
        // Only name and mac are passed on; the connector decides from mac whether anything is
        // read.
        initConnector(name, mac);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btnSleep = (ToggleButton) findViewById(R.id.togglebutton_sleep);
        btnPause = (ToggleButton) findViewById(R.id.togglebutton_pause);
        btnStart = (ToggleButton) findViewById(R.id.togglebutton_start);

        initToggleChangeListener();
    }

    /**
     * Registers this activity's listener on the shared connector so read and write results come
     * back here; if the mac is not connected, nothing is read and the toggles keep their layout
     * state.
     */
    public void initConnector(String name, String mac) {
        connector = BBXConnector.getInstance(getApplication());
        connector.setSettingListener(connectorSettingListener);
        LogUtil.e(TAG, "isConnected:" + connector.isConnected(mac));
        if (connector.isConnected(mac)) {
            // This dialog is closed in onReadDeviceSettings, or in onDestroy if the screen is left
            // first.
            ProgressUtil.showProgressDialog(this, getString(R.string.bb18_bike_set_read));
            connector.readDeviceSettings();
        }
    }

    private void initToggleChangeListener() {
        // Each toggle stores its new value and then asks to write only its own setting id.
        btnSleep.setOnToggleChanged(on -> {
            isAutoSleep = on;
            checkAndWriteSetting(DeviceSettings.DeviceSettingAutoSleep);
        });
        btnPause.setOnToggleChanged(on -> {
            isAutoPause = on;
            checkAndWriteSetting(DeviceSettings.DeviceSettingAutoPause);
        });
        btnStart.setOnToggleChanged(on -> {
            isAutoStart = on;
            checkAndWriteSetting(DeviceSettings.DeviceSettingAutoRecord);
        });
    }

    /**
     * Copies the current flags onto the three toggles after a device read.
     */
    private void showOptionStatusByReadSetting() {
        if (isAutoSleep) {
            btnSleep.setToggleOn();
        } else {
            btnSleep.setToggleOff();
        }
        if (isAutoPause) {
            btnPause.setToggleOn();
        } else {
            btnPause.setToggleOff();
        }
        if (isAutoStart) {
            btnStart.setToggleOn();
        } else {
            btnStart.setToggleOff();
        }
    }

    /**
     * Called after the device confirms values, so later toggle changes are compared with what the
     * device holds.
     */
    private void refreshOldSetting() {
        oldIsAutoSleep = isAutoSleep;
        oldIsAutoPause = isAutoPause;
        oldIsAutoStart = isAutoStart;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key press (repeat count 0) closes the screen and consumes the event;
        // other keys still reach super, but this method returns false for them.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        super.onKeyDown(keyCode, event);
        return false;
    }

    /**
     * Only closes the screen; each setting has already been sent when its toggle changed.
     */
    public void back(View v) {
        finish();
    }

    /**
     * 检测并写入设置
     *
     * @param settingId 设置类型
     */
    private void checkAndWriteSetting(int settingId) {
        // Example: old pause false, the user turns pause on, isAutoPause becomes true and differs,
        // so (true, AutoPause) is written. If it is turned off again before any success, both are
        // false and nothing is sent. Unknown ids are ignored.
        if (settingId == DeviceSettings.DeviceSettingAutoPause) {
            if (oldIsAutoPause != isAutoPause) {
                toWriteSetting(isAutoPause, settingId);
            }
        } else if (settingId == DeviceSettings.DeviceSettingAutoSleep) {
            if (oldIsAutoSleep != isAutoSleep) {
                toWriteSetting(isAutoSleep, settingId);
            }
        } else if (settingId == DeviceSettings.DeviceSettingAutoRecord) {
            if (oldIsAutoStart != isAutoStart) {
                toWriteSetting(isAutoStart, settingId);
            }
        }
    }

    /**
     * 发送写入指令
     *
     * @param settingStatus 开关状态
     * @param settingId     设置类型
     */
    private void toWriteSetting(boolean settingStatus, int settingId) {
        // The dialog stays up until writeSettingFinish closes it after the write callback.
        ProgressUtil.showProgressDialog(this, getString(R.string.bb18_bike_to_set));
        connector.writeDeviceSettings(settingStatus, settingId);
    }

    /**
     * Runs via onWriteDeviceSettings on the handler's looper and closes the dialog 500 ms later.
     * On success the old flags take the current values. On failure they keep the last confirmed
     * values, so later toggles are still compared with those.
     */
    private void writeSettingFinish(boolean result) {
        bikeHandler.postDelayed(() -> ProgressUtil.closeProgressDialog(), 500);
        if (result) {
            refreshOldSetting();
            showLongToast(getString(R.string.bb18_set_success));
        } else {
            showLongToast(getString(R.string.bb18_set_faild));
        }
    }

    /**
     * Asks for confirmation first; cancel only dismisses, confirm sends formatDeviceData, and the
     * result comes back in onFormatData.
     */
    public void toCleanDeviceData(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BBXSystemSettingActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.bb18_bike_clean_title))
                .setMessage(getString(R.string.bb18_bike_clean_description))
                .setNegativeButton(getString(R.string.app_cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.app_confirm), (dialog, which) -> {
                    connector.formatDeviceData();
                });
        builder.show();
    }

    /**
     * Same confirmation pattern as clearing data; confirm goes to sendRestoreFactory.
     */
    public void toResetFactory(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BBXSystemSettingActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.bb18_bike_restore_factory_title))
                .setMessage(getString(R.string.bb18_bike_restore_factory_description))
                .setNegativeButton(getString(R.string.app_cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.app_confirm), (dialog, which) -> sendRestoreFactory()).show();
    }

    public void sendRestoreFactory() {
        connector.restoreFactory();
        // The screen closes 250 ms after sending, whatever onRestoreFactory later reports.
        bikeHandler.postDelayed(() -> {
            finish();
        }, 250);
    }

    /**
     * Only the settings, restore and format callbacks act here; the others have empty bodies.
     */
    final ConnectorSettingListener connectorSettingListener = new ConnectorSettingListener() {
        @Override
        public void onReadHeartWarnValue(int value) {

        }

        /**
         * 读取设置的回调
         */
        @Override
        public void onReadDeviceSettings(DeviceSettings deviceSettings) {
            // The flags are set on the callback's own thread, before the UI update is posted.
            isAutoPause = deviceSettings.isAutoPause();
            isAutoSleep = deviceSettings.isAutoSleep();
            isAutoStart = deviceSettings.isAutoRecord();
            // The old flags are refreshed before the toggles are set, so if setting a toggle
            // raises its change listener, checkAndWriteSetting finds no difference and writes
            // nothing.
            refreshOldSetting();
            bikeHandler.post(() -> {
                ProgressUtil.closeProgressDialog();
                showOptionStatusByReadSetting();
            });
        }

        /**
         * 写入设置的回调
         */
        @Override
        public void onWriteDeviceSettings(boolean result, int settingId) {
            // settingId is only logged; every setting's result goes through the same
            // writeSettingFinish.
            LogUtil.d(TAG, "onWriteDeviceSettings " + settingId + " is " + result);
            bikeHandler.post(() -> {
                writeSettingFinish(result);
            });
        }

        @Override
        public void onReadWheelSize(int wheelSize) {

        }

        @Override
        public void onWriteWheelSize(boolean result) {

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
            bikeHandler.post(() -> {
                // On success a toast is shown and the screen closes; a failed result shows
                // nothing.
                if (result) {
                    ToastUtil.showToast(getString(R.string.device_heart_rate_set_success));
                    finish();
                }
            });
        }

        @Override
        public void onFormatData(boolean result) {
            bikeHandler.post(() -> {
                if (result) {
                    ToastUtil.showToast(getString(R.string.device_heart_rate_set_success));
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Closes any read or write progress dialog that is still open as the activity is torn
        // down.
        ProgressUtil.closeProgressDialog();
        super.onDestroy();
    }

    /**
     * Static, and holds the activity only through a WeakReference, so the handler object itself
     * keeps no strong reference to it.
     */
    private static final class BikeHandler extends Handler {
        private final WeakReference<BBXSystemSettingActivity> mActivity;

        public BikeHandler(BBXSystemSettingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BBXSystemSettingActivity am = mActivity.get();

        }
    }
}
