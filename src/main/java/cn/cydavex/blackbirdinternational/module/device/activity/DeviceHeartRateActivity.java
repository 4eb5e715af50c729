/*
 * Lets the user scan for heart-rate sensors, connect to one, watch its heart rate and battery
 * level, mark it as the preferred device and send a maximum heart rate to it. A BlueToothConnector
 * reports scan results, connection changes, heart-rate readings and battery readings through
 * connectorListener. The listener copies each event into a Message and sends it to MyHandler,
 * which calls callBack, where all view updates happen. Scanning starts in onStart while the data
 * panel is hidden, a list tap connects to the chosen device, and the connected state swaps the
 * list for the data panel. onDestroy stops the connector and clears pending messages.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.adapter.DeviceHeartRateAdapter;
import cn.cydavex.blackbirdinternational.module.device.ble.BleDeviceSimpleData;
import cn.cydavex.blackbirdinternational.module.device.ble.BlueToothCadenceInfo;
import cn.cydavex.blackbirdinternational.module.device.ble.BlueToothConnector;
import cn.cydavex.blackbirdinternational.module.device.ble.BlueToothConnectorListener;
import cn.cydavex.blackbirdinternational.ui.custom.RippleView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.lang.ref.WeakReference;

public class DeviceHeartRateActivity extends BaseCompatActivity {
    private static final String TAG = DeviceHeartRateActivity.class.getSimpleName();
    /**
     * SCAN_PERIOD and RE_CONNECT_TIME are only passed to connector.init in initView; their meaning
     * is set by the connector.
     */
    private static final Integer SCAN_PERIOD = -1;
    private static final int RE_CONNECT_TIME = 30;
    //连接状态改变
    private static final int CONNECTOR_STAT_CHANGED = 0;
    /**
     * Message codes for MyHandler: callBack branches on what, so each code must stay distinct from
     * the others.
     */
    private static final int HEART_RATE_UPDATE = 10;
    private static final int BATTERY_UPDATE = 30;
    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.ble_heart_rate_info)
    TextView bleHeartRateInfo;
    @BindView(R.id.ble_heart_rate_data)
    TextView bleHeartRateData;
    @BindView(R.id.ble_heart_rate_battery)
    TextView bleHeartRateBattery;
    @BindView(R.id.ble_heart_device_list)
    ListView bleHeartDeviceList;
    @BindView(R.id.ble_button_set_default)
    Button btnSetDefault;
    @BindView(R.id.img_device_searching)
    ImageView imgDeviceSearching;
    @BindView(R.id.tv_device_not_find)
    TextView tvDeviceNotFind;
    @BindView(R.id.rl_device_search)
    RelativeLayout rlDeviceSearch;
    @BindView(R.id.rl_has_set)
    RelativeLayout rlHasSet;
    @BindView(R.id.ripple_view)
    RippleView rippleView;
    @BindView(R.id.et_heart)
    EditText etHeart;
    @BindView(R.id.sv_heart)
    ScrollView svHeart;

    private BlueToothConnector connector;
    private DeviceHeartRateAdapter adapter;
    private String currentDeviceAddress = null;
    private String currentDeviceName = null;
    /**
     * Stays true until a battery read request is accepted; each heart-rate update retries the
     * request until then.
     */
    private boolean isNeedReadBatteryLevel = true;
    /**
     * Created during field initialization, so it uses the looper of the thread constructing the
     * activity; listener callbacks post here so that all view updates run on that thread.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Each callback only packs its values into a Bundle and sends a Message; none of them touches
     * views directly.
     */
    private BlueToothConnectorListener connectorListener = new BlueToothConnectorListener() {
        @Override
        public void heartRateUpdate(String address, int heartRate) {
            LogUtil.i(TAG, "heartRate update " + heartRate);
            Message msg = new Message();
            msg.what = HEART_RATE_UPDATE;
            Bundle data = new Bundle();
            data.putInt("heartRate", heartRate);
            data.putString("address", address);

            msg.setData(data);
            handler.sendMessage(msg);

            //如果需要读取电量
            if (isNeedReadBatteryLevel) {
                // A true result from readHRBatteryLevel clears the flag, so the battery is
                // requested no more after success; a false result keeps the flag set and the
                // request is retried on the next heart-rate update.
                isNeedReadBatteryLevel = !connector.readHRBatteryLevel();
            }
        }
        @Override
        public void connectorStatChanged(BluetoothDevice device, int deviceType, int state, int rssi) {
            LogUtil.i(TAG, "connector stat changed :" + state + ",deviceType:" + deviceType);
            Message msg = new Message();
            msg.what = CONNECTOR_STAT_CHANGED;
            Bundle data = new Bundle();
            data.putInt("state", state);
            data.putInt("type", deviceType);
            // Address and name are copied out of the BluetoothDevice here, so callBack works only
            // with plain values.
            data.putString("address", device.getAddress());
            data.putString("name", device.getName());
            data.putInt("rssi", rssi);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        // Cadence and speed events are ignored on this screen.
        @Override
        public void cadenceUpdate(String address, BlueToothCadenceInfo cadence) {
            //不做实现
        }

        @Override
        public void singleSpeedUpdate(String address, BlueToothCadenceInfo speed) {
            //不做实现
        }

        @Override
        public void batteryUpdate(String address, int level) {
            LogUtil.i(TAG, "battery changed :" + level);
            Message msg = new Message();
            msg.what = BATTERY_UPDATE;
            Bundle data = new Bundle();
            // Only the level is forwarded and the address is dropped, so callBack shows whichever
            // device reported last.
            data.putInt("level", level);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    @OnClick({R.id.ble_button_set_default, R.id.btn_heart_set, R.id.rl_has_set})
    public void onViewClicked(View view) {
        // The preferred-device row, the default button and btn_heart_set all share this handler
        // and are told apart by view id.
        switch (view.getId()) {
            case R.id.rl_has_set:
                onCancelFirstSet();
                break;
            case R.id.ble_button_set_default:
                onSetDefault();
                break;
            case R.id.btn_heart_set:
                onSetHeart();
                break;
        }
    }

    /**
     * 确认取消首选设备
     */
    private void onCancelFirstSet() {
        // Only the confirm action clears the stored preference; the cancel action just closes the
        // dialog.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.device_power_cancel_confirm)).addAction(getString(R.string.app_cancel),
                (dialog, index) -> {
                    dialog.dismiss();
                }).addAction(0,
                getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE,
                (dialog, index) -> {
                    dialog.dismiss();
                    // The address is stored as null and the name as empty, the same pair
                    // onSetDefault writes when it cancels the preference.
                    ShareUtil.saveDeviceHeartRateMac(this, null);
                    ShareUtil.saveDeviceHeartRateName(this, "");
                    rlHasSet.setVisibility(View.GONE);
                }).show();
    }

    /**
     * 设置首选
     */
    private void onSetDefault() {
        // Nothing happens until a device has been tapped in the list, which is where
        // currentDeviceAddress is set.
        if (currentDeviceAddress == null) {
            return;
        }
        // Acts as a toggle: pressing on the device that is already preferred clears the preference
        // and relabels the button, and any other device becomes the preferred one.
        if (currentDeviceAddress.equals(ShareUtil.getDeviceHeartRateMac(this))) {
            ShareUtil.saveDeviceHeartRateMac(this, null);
            ShareUtil.saveDeviceHeartRateName(this, "");
            btnSetDefault.setText(getString(R.string.device_cadence_set_prefence));
            showShortToast(getString(R.string.device_cadence_has_cancel));
        } else {
            saveDeviceHeartRaterMac();
        }
    }

    /**
     * 设置最大心率
     */
    private void onSetHeart() {
        // Blank input only shows a prompt; otherwise the number goes to setMaxHeart, which
        // enforces the allowed range.
        String heart = etHeart.getText().toString().trim();
        if (!StringUtil.isEmpty(heart)){
            setMaxHeart(Integer.parseInt(heart));
        }else {
            showShortToast(getString(R.string.device_heart_rate_please_set));
        }
    }

    @Override
    protected void initView(Bundle bundle) {
        topBar.setTitle(getString(R.string.device_heart_rate));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v ->
                finish()
        );
        //设置列表适配器
        adapter = new DeviceHeartRateAdapter(this);
        bleHeartDeviceList.setAdapter(adapter);
        // A tap shows the loading dialog and records the address before connecting; callBack
        // closes the dialog when the connected state arrives.
        bleHeartDeviceList.setOnItemClickListener((parent, view, position, id) -> {
            //点击连接
            BleDeviceSimpleData device = (BleDeviceSimpleData) adapter.getItem(position);
            showCustomLoadingDialog(getString(R.string.device_connect));
            currentDeviceAddress = device.getAddress();
            connector.connectDevice(device.getAddress(), 1, 0);
        });
        //蓝牙连接器初始化 设置自动重连
        connector = new BlueToothConnector(this, connectorListener);
        int ret = connector.init(SCAN_PERIOD, RE_CONNECT_TIME);
        // An init failure is only logged, and initView carries on.
        if (ret < 0) {
            LogUtil.e(TAG, "Ble connector init error:" + ret);
        }
        int maxHeart = ShareUtil.getUserMaxHeart(this);
        // A stored value of 0 is treated as no maximum set, which leaves the default hint in
        // place.
        if (maxHeart!=0){
            etHeart.setHint(getString(R.string.device_heart_rate_max_heart) + maxHeart);
        }

        // The preferred-device row shows only when an address has been stored.
        if (!StringUtil.isEmpty(ShareUtil.getDeviceHeartRateMac(this))){
            rlHasSet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置最大心率
     */
    private void setMaxHeart(int max) {
        // The accepted range is 100 to 220 inclusive; values outside it show a tip and change
        // nothing.
        if (max < 100){
            showShortToast(getString(R.string.device_heart_rate_min_tip));
            return;
        }
        if (max > 220){
            showShortToast(getString(R.string.device_heart_rate_max_tip));
            return;
        }
        // The value written to the sensor is 220 minus the maximum, so 190 gives 30 and 220 gives
        // 0.
        int heart = 220 - max;
        if (connector != null) {
            // There are three cases. A connected device whose name contains BB HR03 gets the value
            // written, and the toast reflects the write result. Any other named device only has
            // the maximum saved locally. With no name yet, the write is attempted, its result is
            // ignored, and success is shown.
            if (!StringUtil.isEmpty(currentDeviceName)){
                if (currentDeviceName.contains("BB HR03")){
                    ShareUtil.saveUserMaxHeart(this, max);
                    boolean isSuccess = connector.writeHeartCharacteristic(heart);
                    if (isSuccess){
                        showLongToast(getString(R.string.device_heart_rate_set_success));
                    }else {
                        showShortToast(getString(R.string.device_heart_rate_set_fail));
                    }
                }else {
                    ShareUtil.saveUserMaxHeart(this, max);
                    showLongToast(getString(R.string.device_heart_rate_set_success));
                }
            }else {
                connector.writeHeartCharacteristic(heart);
                ShareUtil.saveUserMaxHeart(this, max);
                showLongToast(getString(R.string.device_heart_rate_set_success));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scanning runs only while the data panel is hidden, that is before a device has
        // connected, so returning to a connected screen does not rescan; device type 1 matches the
        // only type callBack handles.
        if (svHeart!=null && svHeart.getVisibility()!=View.VISIBLE) {
            //扫描设备
            showShortToast(getString(R.string.device_heart_rate_searching));
            connector.startScanWithDeviceType(1, false, null, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        //释放连接资源
        connector.stop();
        connector = null;
        connectorListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * 设置常用设备
     */
    private void saveDeviceHeartRaterMac() {
        // The name comes from the last connected-state message and is null before any connection.
        ShareUtil.saveDeviceHeartRateMac(this, currentDeviceAddress);
        ShareUtil.saveDeviceHeartRateName(this, currentDeviceName);
        btnSetDefault.setText(getString(R.string.device_cadence_cancel_first_set));
        showShortToast(getString(R.string.device_heart_rate_has_set));
    }

    /**
     * 处理连接状态、心率及电量消息
     */
    private void callBack(Message msg) {
        if (msg.what == CONNECTOR_STAT_CHANGED) {//连接状态回调
            int stat = msg.getData().getInt("state");
            int type = msg.getData().getInt("type");
            String address = msg.getData().getString("address");
            int rssi = msg.getData().getInt("rssi");
            String info = "";
            //当前的设备类型仅为 当前页面指定的设备类型
            if (type == 1) {
                if (stat == 1) {//发现设备
                    info = getString(R.string.device_heart_rate_find_device) + address;
                    BleDeviceSimpleData deviceSimpleData = new BleDeviceSimpleData();
                    String name = msg.getData().getString("name");
                    String ShareUtilAddress=ShareUtil.getDeviceHeartRateMac(this);
                    // The entry whose address matches the stored preferred address gets an extra
                    // label appended to its name.
                    if (!StringUtil.isEmpty(address)&& address.equals(ShareUtilAddress)){
                        deviceSimpleData.setName(name + getString(R.string.device_cadence_first_device));
                    }else {
                        deviceSimpleData.setName(name);
                    }
                    deviceSimpleData.setAddress(address);
                    deviceSimpleData.setSignalIntensity(rssi);
                    // A -1 result means the device is not yet listed, so it is added and the list
                    // is refreshed at once.
                    int index = adapter.getPositionOfItem(deviceSimpleData,rssi);
                    if (index == -1) {
                        adapter.addItem(deviceSimpleData);
                        adapter.notifyDataSetChanged();
                    }else {
                        long currentTime = System.currentTimeMillis();
                        //距上次通知至少1秒时才更新列表
                        if (currentTime - lastNotificationTime >= 1000) {
                            adapter.notifyDataSetChanged();
                            lastNotificationTime = currentTime;
                        }
                    }
                } else if (stat == 2) {//连接设备
                    info = getString(R.string.device_heart_rate_connect_device);
                    //设备连接关闭加载进度框效果
                    currentDeviceName = msg.getData().getString("name");
                    bleHeartDeviceList.setVisibility(View.GONE);
                    rlDeviceSearch.setVisibility(View.GONE);
                    rlHasSet.setVisibility(View.GONE);
                    svHeart.setVisibility(View.VISIBLE);
                    closeCustomLoadingDialog();
                    // currentDeviceAddress comes from the list tap, so the button label reflects
                    // whether the tapped device is the stored preferred one.
                    if (currentDeviceAddress.equals(ShareUtil.getDeviceHeartRateMac(this))) {
                        btnSetDefault.setText(getString(R.string.device_cadence_cancel_first_set));
                    } else {
                        btnSetDefault.setText(getString(R.string.device_cadence_set_prefence));
                    }
                    // Heart-rate notifications are enabled 1.5 s after connecting; the null check
                    // guards against the connector having been released.
                    handler.postDelayed(() -> {
                        if (connector != null) {
                            connector.setHeartNotifyCharacteristic();
                        }
                    }, 1500);
                } else if (stat == 0) {
                    info = getString(R.string.device_heart_rate_disconnect_device);
                    // On disconnect the reading is replaced by a placeholder so that a stale value
                    // is not shown.
                    bleHeartRateData.setText("--");
                }
            }
            bleHeartRateInfo.setText(info);
        } else if (msg.what == HEART_RATE_UPDATE) {
            int heartRate = msg.getData().getInt("heartRate");
            bleHeartRateData.setText(String.valueOf(heartRate));
        } else if (msg.what == BATTERY_UPDATE) {
            int level = msg.getData().getInt("level");
            // For example, level 85 appends 85% to the battery label.
            String info = getString(R.string.device_cadence_battery) + level + "%";
            bleHeartRateBattery.setText(info);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ble_heart_rate;
    }

    /**
     * Time of the last throttled list refresh in callBack; starting at 0 lets the first update for
     * a listed device refresh immediately.
     */
    long lastNotificationTime = 0; // 上次通知的时间

    /**
     * Static so it holds no implicit reference to the activity; the weak reference lets the
     * activity be collected while messages are still queued, and messages that arrive after that
     * are dropped.
     */
    private static final class MyHandler extends Handler {
        //新建静态类
        private WeakReference<DeviceHeartRateActivity> mActivity;

        //构造方法传递 DeviceHeartRateActivity
        private MyHandler(DeviceHeartRateActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceHeartRateActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.callBack(msg);
            super.handleMessage(msg);
        }
    }
}
