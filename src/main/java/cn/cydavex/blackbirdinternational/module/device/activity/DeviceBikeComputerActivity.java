/*
 * Scans for nearby bike computers over Bluetooth Low Energy with FastBle, lists the ones whose
 * names match known model prefixes, and opens the BB16 or BBX bind screen for a tapped device, or
 * a firmware-update prompt for a DFU name. It can also reconnect the device saved in ShareUtil. If
 * that device is not yet in the scan list, it sets autoConnect and hasDeviceMac so that
 * checkDeviceAndAdd connects as soon as the matching MAC is scanned. Connection progress is shared
 * through mIsConnected, which gattConnected sets and Rx interval timers poll. onResume starts each
 * scan and binds UartService, and notificationCompleted then sends the SID command. The activity
 * also asks a web endpoint whether the user has linked Strava and switches two views to match.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import anet.channel.util.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.adapter.BikeComputerDeviceAdapter;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceScanned;
import cn.cydavex.blackbirdinternational.module.device.inbike.bb16.BB16BindInActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXBindInActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.fitcommand.CustomFitCommand;
import cn.cydavex.blackbirdinternational.module.device.service.UartService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.custom.RippleView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ProgressUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.ISendPackage;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

/**
 * The UART service lives in BluetoothBaseActivity and is reached through the static getBlueService
 * and set by setService. The gatt and notification callbacks below override methods declared
 * there.
 */
public class DeviceBikeComputerActivity extends BluetoothBaseActivity {

    private static final String TAG = DeviceBikeComputerActivity.class.getSimpleName();

    /**
     * Request codes matched in onActivityResult. ENABLE results and GPS results (only with
     * RESULT_OK) start a fresh scan. The Strava code is passed when opening the authorize page but
     * is not matched there.
     */
    private final static int REQUEST_CODE_ACTION_REQUEST_ENABLE = 0x01;
    private final static int REQUEST_CODE_ACTION_REQUEST_GPS = 0x02;
    private static final int REQUEST_CODE_ACTION_REQUEST_STRAVA = 0x03;

    private QMUITopBar topBar;
    private TextView deviceNameView, deviceMacView;
    private QMUILoadingView refreshImageView;
    private ImageView imgDeviceSearching;
    private RippleView rippleView;
    private BikeComputerDeviceAdapter mAdapter;
    /**
     * Scanned devices, kept in step with the adapter: scanDevice clears both and checkDeviceAndAdd
     * appends to both. A MAC seen again is updated in place by addToDeviceList instead of being
     * added twice.
     */
    private List<DeviceScanned> mDevicesList = new ArrayList<>();

    /**
     * Set true only by gattConnected and reset in onDestroy. The connect-wait timers poll it once
     * a second to decide when to stop waiting.
     */
    private boolean mIsConnected = false;
    /**
     * The device last tapped, auto-connected or matched by connectMyDevice.
     */
    private DeviceScanned deviceScanned;
    private LinearLayout myDeviceLayout;
    /**
     * scanDisposable is the 15 s search timeout from connectMyDevice, connectDisposable the
     * once-a-second connection poll, and getSidDisposable the 7 s reply timeout after
     * notificationCompleted. Each has its own dispose method, and onStop calls all three.
     */
    private Disposable scanDisposable, connectDisposable, getSidDisposable;
    /**
     * Ticks counted by the connection poll. disposeConnect resets it to 0, so every new attempt
     * starts its 21-tick budget afresh.
     */
    private int mTryedCount;
    //当前发送的自定义命令类型
    private int type = -1;
    private TextView stravaSync, stravaConnect;
    /**
     * Starts true and gates both the SID request in notificationCompleted and the service stopSelf
     * in onDestroy.
     */
    private boolean isActive = true;

    /**
     * Set by connectMyDevice when the stored device is not yet in the scan list. It is consumed,
     * and cleared, by the first checkDeviceAndAdd call whose MAC equals hasDeviceMac.
     */
    private boolean autoConnect = false;
    /**
     * Stored MAC and name from ShareUtil. connectMyDevice refreshes hasDeviceMac before connecting
     * or arming autoConnect.
     */
    private String hasDeviceMac, hasDeviceName;
    private boolean syncBike = false;
    /**
     * Time of the last list refresh caused by an RSSI update, used by addToDeviceList to limit
     * such refreshes to one per second.
     */
    long lastNotificationTime = 0;
    /**
     * Makes the auto-connect failure message appear at most once for the life of this activity
     * instance.
     */
    boolean hasTip = false;
    private User user;
    boolean isStravaConnect = false;
    /**
     * Set by initService so onDestroy unbinds only a connection that bindService was called with.
     */
    private boolean isServiceBound = false;

    /**
     * Routes a tapped list row by its advertised name: exact DFU names go to the upgrade prompt,
     * BB16 and BC26 prefixes to BB16BindInActivity, and BB18 prefixes to BBXBindInActivity.
     */
    private AdapterView.OnItemClickListener selDeviceClick = new AdapterView.OnItemClickListener() {
        private Intent intent;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The search timeout and the BLE scan stop first. Otherwise the timer could later show
            // the search-failed message, and scan results could keep changing the list after the
            // user has picked a device.
            disposeScan();
            stopScanDevice();
            deviceScanned = mAdapter.getItem(position);
            // Rows with an empty name do nothing when tapped.
            if (!StringUtil.isEmpty(deviceScanned.getDeviceName())) {
                Bundle bundle = new Bundle();
                bundle.putString("name", deviceScanned.getDeviceName());
                bundle.putString("mac", deviceScanned.getMac());
                bundle.putInt("rssi", deviceScanned.getRssi());
                bundle.putInt("status", deviceScanned.getStatus());
                Log.e(TAG, deviceScanned.getDeviceName() + "  - " + deviceScanned.getMac()
                        + " - " + deviceScanned.getRssi());
                intent = new Intent();
                // Only names equal to DFUTARG or BB18S_3_DFU, ignoring case, reach the DFU prompt.
                // A listed name that merely starts with DFUTARG, such as DFUTARG2, matches no
                // branch here, so tapping it opens nothing.
                if ("DFUTARG".equals(deviceScanned.getDeviceName().toUpperCase()) || "BB18S_3_DFU".equals(deviceScanned.getDeviceName().toUpperCase())) {
                    showToContinueDFUWan(deviceScanned.getDeviceName(), deviceScanned.getMac(), deviceScanned.getRssi());
                } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB16")
                        || deviceScanned.getDeviceName().toUpperCase().startsWith("BC26")) {
                    // The type is the longest known prefix of the upper-cased name. For example,
                    // "BB16S_1A" gives BB16S_1 and "BB16_12" gives BB16_1, while a BC26 name or
                    // "BB16_9" falls through to plain BB16.
                    String deviceType;
                    if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB16_1")) {
                        deviceType = "BB16_1";
                    } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB16_2")) {
                        deviceType = "BB16_2";
                    } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB16_3")) {
                        deviceType = "BB16_3";
                    } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB16S_1")) {
                        deviceType = "BB16S_1";
                    } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB16S_3")) {
                        deviceType = "BB16S_3";
                    } else {
                        deviceType = "BB16";
                    }
                    LogUtil.e(TAG, "INTENT--devicetype：" +
                            deviceType.toLowerCase());
                    bundle.putString("type", deviceType);
                    intent.setClass(DeviceBikeComputerActivity.this,
                            BB16BindInActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB18")) {
                    // Same prefix mapping for BB18: "BB18S_3X" gives BB18S_3 and "BB18_2" gives
                    // plain BB18. BB18S_3_DFU never gets here because the DFU check above catches
                    // it first.
                    String deviceType;
                    if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB18_1")) {
                        deviceType = "BB18_1";
                    } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB18_3")) {
                        deviceType = "BB18_3";
                    } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB18S_1")) {
                        deviceType = "BB18S_1";
                    } else if (deviceScanned.getDeviceName().toUpperCase().startsWith("BB18S_3")) {
                        deviceType = "BB18S_3";
                    } else {
                        deviceType = "BB18";
                    }
                    bundle.putString("type", deviceType);
                    intent.setClass(DeviceBikeComputerActivity.this, BBXBindInActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Loads the first stored User, wires the views and the device list, and shows the saved-device
     * panel only when a stored SN, SID, name and MAC all exist. Then it checks Bluetooth support.
     * Scanning does not start here; onResume starts it.
     */
    protected void initView(Bundle savedInstanceState) {
        user = LitePal.findFirst(User.class);
        topBar = findViewById(R.id.top_bar);
        imgDeviceSearching = findViewById(R.id.img_device_searching);
        rippleView = findViewById(R.id.ripple_view);
        deviceNameView = findViewById(R.id.scan_in_bike_name);
        deviceMacView = findViewById(R.id.scan_in_bike_mac);
        refreshImageView = findViewById(R.id.scan_in_bike_progress);
        myDeviceLayout = findViewById(R.id.scan_mydevice_layout);
        stravaSync = findViewById(R.id.strava_sync);
        stravaConnect = findViewById(R.id.strava_connect);

        topBar.setTitle(getString(R.string.device_bike_computer));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> finish());

        imgDeviceSearching.setImageDrawable(getResources().getDrawable(R.drawable.icon_device_searching));
        ListView lv = findViewById(R.id.scan_in_bike_listview);
        mAdapter = new BikeComputerDeviceAdapter(DeviceBikeComputerActivity.this);
        lv.setAdapter(mAdapter);
        mAdapter.setData(mDevicesList);
        lv.setOnItemClickListener(selDeviceClick);
        //判断码表是否有数据，有显示码表详细数据和相关功能按钮，没有不显示
        long sid_long = ShareUtil.getSidFromGPSDevice(this);
        String sn = ShareUtil.getSnFromGPSDevice(this);
        hasDeviceName = ShareUtil.getGpsDeviceName(this);
        hasDeviceMac = ShareUtil.getGpsDeviceMac(this);
        // A stored SID of -1 counts as no saved device, just like an empty SN, name or MAC, and
        // hides the panel.
        if ((StringUtil.isEmpty(sn) || sid_long == -1) || hasDeviceName.isEmpty() || hasDeviceMac.isEmpty()) {
            myDeviceLayout.setVisibility(View.GONE);
        } else {
            deviceNameView.setText(hasDeviceName);
            deviceMacView.setText(hasDeviceMac);
            myDeviceLayout.setVisibility(View.VISIBLE);
        }
        syncBike = getIntent().getBooleanExtra("syncBike", false);
        // May finish the activity straight away when the phone has no BLE support.
        initBluetooth();
    }

    /**
     * Cancels only a scan that is actually running, but always switches to the not-found icon and
     * hides the progress view, including when the user has just picked a device.
     */
    private void stopScanDevice() {
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        imgDeviceSearching.setImageResource(R.drawable.icon_device_not_find);
        refreshImageView.setVisibility(View.INVISIBLE);
    }

    protected int getLayoutId() {
        return R.layout.device_activity_bike_computer;
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * Opens the Strava dialog. Its buttons depend on the isStravaConnect value last set by
     * checkConnectStrava.
     */
    public void stravaConnect(View view) {
        showStravaDialog();
    }



    /**
     * GET request carrying the user's token. Only an "ok" status with a non-null accessToken marks
     * Strava as connected. Every other reply or error re-applies the current isStravaConnect,
     * which this method never sets back to false.
     */
    private void checkConnectStrava(User user) {
        EasyHttp.get("https://client.ridelink.example/user_checkConnectStrava")
                .params("isAutoRefreshToken", "YES")
                .params("ton", user.getToken())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        changeStravaStatus(isStravaConnect);
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtil.e(TAG, "results received");
                        // The response has to be a JSON object. The nested connectStravaInfo is
                        // read as a string and parsed again to reach accessToken.
                        String status = JSON.parseObject(response).getString("status");
                        if ("ok".equals(status)) {
                            String accessToken = JSON.parseObject(JSON.parseObject(response).getString("connectStravaInfo")).getString("accessToken");
                            LogUtil.e(TAG, "accessToken present:" + (accessToken != null));
                            // A missing token returns before the views are updated, so they keep
                            // whatever state they showed before.
                            if (accessToken == null) {
                                return;
                            }
                            // The token is stored only when it differs from the saved one, which
                            // avoids a redundant preference write on every resume.
                            if (!accessToken.equals(ShareUtil.getAccessToken(AppApplication.getContext()))) {
                                ShareUtil.setAccessToken(AppApplication.getContext(), accessToken);
                            }
                            isStravaConnect = true;
                            changeStravaStatus(isStravaConnect);
                            LogUtil.e(TAG, "response status:" + status);
                        } else if ("error".equals(status)) {
                            String errorCode = JSON.parseObject(response).getString("errorCode");
                            // Only this one error code shows the failure message. Other error
                            // codes just refresh the views.
                            if ("020403".equals(errorCode)) {
                                showMessage(getString(R.string.strava_connect_faild));
                            }
                            changeStravaStatus(isStravaConnect);
                        } else {
                            changeStravaStatus(isStravaConnect);
                        }
                    }
                });
    }

    /**
     * Without BLE support it shows a message and finishes. With BLE off, API S and above only
     * shows a toast, while older versions open the system enable-Bluetooth request.
     */
    private void initBluetooth() {
        if (BleManager.getInstance().isSupportBle()) {
            if (!BleManager.getInstance().isBlueEnable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ToastUtil.showToast(getString(R.string.device_open_bluetooth));
                } else {
                    //先请求打开蓝牙
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // onActivityResult does not match 0x12. The scan after the user turns
                    // Bluetooth on comes from onResume, which runs again when this activity
                    // returns to the front.
                    startActivityForResult(intent, 0x12);
                }
            }
        } else {
            showMessage(getString(R.string.device_bb16_not_support_bluetooth));
            finish();
        }
    }

    /**
     * Each call empties the list and the adapter and cancels any scan in progress before starting
     * a new one. Results from an earlier scan therefore never mix with this one.
     */
    private void scanDevice() {
        mAdapter.clear();
        mDevicesList.clear();
        mAdapter.notifyDataSetChanged();
        rippleView.setVisibility(View.VISIBLE);
        LogUtil.e(TAG, "开始调用蓝牙搜索");
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        // The 15 s scan timeout is the same length as the search timer in connectMyDevice.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(15 * 1000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (rippleView != null)
                    rippleView.setVisibility(View.INVISIBLE);
                // Only an empty result shows "none found" and offers GPS settings. The check uses
                // mDevicesList, the filtered list, not the raw scanResultList.
                if (mDevicesList.size() == 0) {
                    showMessage(getString(R.string.device_bb16_none));
                    imgDeviceSearching.setImageResource(R.drawable.icon_device_not_find);
                    LogUtil.e(TAG, "未发现任何可用码表");
                    checkGps();
                }
                refreshImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScanStarted(boolean success) {
                LogUtil.e(TAG, "显示搜索");
                refreshImageView.setVisibility(View.VISIBLE);
                imgDeviceSearching.setImageDrawable(getResources().getDrawable(R.drawable.icon_device_searching));
            }

            @Override
            public void onScanning(BleDevice result) {
                //更新可用码表列表
                LogUtil.e(TAG, "开始查询 ：" + result.getName());
                if (result == null)
                    return;
                LogUtil.e(TAG, "name : " + result.getName() + ",mac = " + result.getMac());
                // Each advertisement goes through the name filters in addToDeviceList. An RSSI
                // change for a known device updates its row.
                addToDeviceList(result.getDevice(), result.getRssi());
            }
        });
    }

    /**
     * First filter: a name starting with BB, GPS or BC (case-sensitive), or with DFUTARG (any
     * case). Null names are dropped. New devices then face the narrower filter in
     * checkDeviceAndAdd, so "GPS01" passes here but is never listed, and "bb16x" fails here
     * despite the later upper-casing.
     */
    private void addToDeviceList(BluetoothDevice device, int rssi) {
        if (device.getName() == null || (!device.getName().startsWith("BB") && !device.getName().startsWith("GPS")
                && !device.getName().startsWith("BC") && !device.getName().toUpperCase().startsWith("DFUTARG"))) {
            return;
        }
        String mac = device.getAddress();
        boolean isExist = false;
        // The loop does not stop at a match. Because only unseen MACs are ever appended, at most
        // one entry matches.
        for (DeviceScanned deviceD : mDevicesList) {
            if (deviceD.getMac().equals(mac)) {
                deviceD.setRssi(rssi);
                deviceD.setStatus(0);
                isExist = true;
            }
            LogUtil.e(TAG, " addToDeviceList name:" + deviceD.getDeviceName() + ",mac = " + deviceD.getMac());
        }
        if (!isExist) {
            DeviceScanned deviceD = new DeviceScanned();
            deviceD.setDeviceName(device.getName());
            deviceD.setMac(device.getAddress());
            deviceD.setRssi(rssi);
            deviceD.setStatus(0);
            checkDeviceAndAdd(deviceD);
        } else {
            // 限制刷新频率，最多每秒一次
            long currentTime = System.currentTimeMillis();
            // RSSI updates refresh the list at most once per 1000 ms. For example, updates at 0,
            // 400 and 1100 ms after a refresh redraw only at 1100. New devices skip this limit
            // because checkDeviceAndAdd refreshes at once.
            if (currentTime - lastNotificationTime >= 1000) {
                mAdapter.notifyDataSetChanged(); // 更新列表
                lastNotificationTime = currentTime;
            }
        }
    }

    /**
     * Lists only BB16, BC26, BB18 and DFUTARG prefixes, ignoring case. When an auto-connect is
     * pending and the MAC equals the stored one, it stops scanning and connects straight away.
     */
    private void checkDeviceAndAdd(DeviceScanned deviceD) {
        if (deviceD.getDeviceName().toUpperCase().startsWith("BB16")
                || deviceD.getDeviceName().toUpperCase().startsWith("BC26")
                || deviceD.getDeviceName().toUpperCase().startsWith("BB18")
                || deviceD.getDeviceName().toUpperCase().startsWith("DFUTARG")) {
            mDevicesList.add(deviceD);
            mAdapter.addOneData(deviceD);
            mAdapter.notifyDataSetChanged();
            if (autoConnect && deviceD.getMac().equals(hasDeviceMac)) {
                // Cleared first so that a later sighting of the same device cannot start a second
                // connect.
                autoConnect = false;
                disposeScan();
                stopScanDevice();
                deviceScanned = deviceD;
                boolean isConnect = getBlueService().connect(hasDeviceMac);
                if (!isConnect) {
                    ProgressUtil.closeProgressDialog();
                    if (!hasTip) {
                        showMessage(getString(R.string.device_power_connect_fail));
                        hasTip = true;
                    }
                } else {
                    // Polls once a second starting at 100 ms, and stops as soon as mIsConnected is
                    // true. On tick k the counter reads k, so with no connection the tick at about
                    // 21.1 s (k = 21 > 20) gives up and closes the progress dialog without a
                    // message.
                    connectDisposable = Observable.interval(100, 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        if (mIsConnected) {
                            disposeConnect();
                        } else if (mTryedCount > 20) {
                            disposeConnect();
                            ProgressUtil.closeProgressDialog();
                        } else {
                            mTryedCount++;
                        }
                    });
                }
            }


        }
    }

    /**
     * Resets the counter even when no poll is running, so the next connect attempt starts from
     * zero.
     */
    private void disposeConnect() {
        if (connectDisposable != null && !connectDisposable.isDisposed()) {
            connectDisposable.dispose();
            connectDisposable = null;
        }
        mTryedCount = 0;
    }

    /**
     * Offers location settings only when the GPS provider is off. It is called after a scan finds
     * nothing.
     */
    private void checkGps() {
        if (!isGPSEnable()) {
            showGPSDialog();
        }
    }

    /**
     * The negative-styled action opens location settings, and the plain action only dismisses. The
     * isFinishing check keeps the dialog from being shown on an activity that is going away.
     */
    private void showGPSDialog() {
        QMUIDialog.MessageDialogBuilder messageDialogBuilder = new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.set_bike_gps_message))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.set_bike_gps_open), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    startLocationSet();
                });
        if (!isFinishing()) {
            messageDialogBuilder.create().show();
        }
    }

    /**
     * When connected, null is passed in place of the connect action, and the second button reads
     * as an acknowledgement. When not connected, Connect opens the OAuth authorize page in a
     * browser and the second button cancels.
     */
    private void showStravaDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(isStravaConnect ? getString(R.string.strava_connect_title) : getString(R.string.strava_sync_title))
                .setMessage(isStravaConnect ? getString(R.string.strava_connect_message) : getString(R.string.strava_sync_message))
                .addAction(isStravaConnect ? null : new QMUIDialogAction(getString(R.string.app_connect), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // The browser result is not handled in onActivityResult. The connection is
                        // re-checked by checkConnectStrava when onResume runs after the user
                        // returns.
                        Uri uri = Uri.parse("https://www.strava.com/oauth/mobile/authorize")
                                .buildUpon()
                                .appendQueryParameter("client_id", "YOUR_STRAVA_CLIENT_ID")
                                .appendQueryParameter("redirect_uri", "https://client.ridelink.example/user_connectStrava")
                                .appendQueryParameter("response_type", "code")
                                .appendQueryParameter("approval_prompt", "auto")
                                .appendQueryParameter("scope", "activity:write,read")
                                .appendQueryParameter("state", user.getAccountid() + "")
                                .build();
                        LogUtil.e(TAG, "requestUri:" + uri.getPath());
                        Bundle bundle = new Bundle();
                        bundle.putString("url", uri.toString());
                        // 指定Action
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivityForResult(intent, REQUEST_CODE_ACTION_REQUEST_STRAVA);
                    }
                }){

                }.prop(QMUIDialogAction.ACTION_PROP_NEUTRAL))
                .addAction(0, isStravaConnect ? getString(R.string.ride_tip_know) : getString(R.string.app_cancel), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> dialog.dismiss())
                .create()
                .show();
    }


    /**
     * Opens the system location settings. A RESULT_OK return triggers a new scan through
     * onActivityResult.
     */
    private void startLocationSet() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_CODE_ACTION_REQUEST_GPS);
    }

    /**
     * A missing LocationManager is treated the same as GPS turned off.
     */
    private boolean isGPSEnable() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        boolean isGpsEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGpsEnabled;
    }

    /**
     * On connect it stores the UartService in the base activity and initializes it, logging any
     * exception, such as an unexpected binder type, instead of crashing. On disconnect it closes
     * the GATT link and clears the stored service.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            try {
                LogUtil.e(TAG, "连接服务");
                setService(((UartService.LocalBinder) rawBinder).getService());
                getBlueService().initialize();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            BluetoothBaseActivity.getBlueService().disconnect();
            setService(null);
            LogUtil.e(TAG, "UartService Disconnected");
        }
    };

    /**
     * Tries the write up to 20 times and sleeps 20 ms after each attempt, including a successful
     * one. Writing therefore blocks the calling thread for between 20 ms and about 400 ms. A null
     * service counts as a failed write, an interrupt ends the retries, and the outcome is not
     * returned to the caller.
     */
    private ISendPackage uartSender = bytes -> {
        boolean isWritten = false;
        int tryCount = 0;
        for (; tryCount < 20; tryCount++) {//重发最多20次
            try {
                isWritten = BluetoothBaseActivity.getBlueService() != null &&
                        BluetoothBaseActivity.getBlueService().writeCtrlRXCharacteristic(bytes);
                Thread.sleep(20);//每次发送间隔约20ms
                if (isWritten) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    };

    /**
     * 绑定服务
     */
    private void initService() {
        // Called from every onResume while Bluetooth is on, each time with the same connection
        // object.
        Intent bindIntent = new Intent(this, UartService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        isServiceBound = true;
        LogUtil.i(TAG, "绑定服务完成");
    }

    /**
     * type records which custom command is awaiting a reply, and onPause resets it to -1. The
     * command bytes go out through uartSender with its retry loop.
     */
    private void getSid() {
        LogUtil.e(TAG, "获取SId的值");
        type = CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_GET_SID;
        CustomFitCommand fitAck = new CustomFitCommand(uartSender, CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_GET_SID);
        fitAck.send();
    }

    /**
     * Re-reads the saved device in case a bind screen changed it while this activity was stopped,
     * then shows the searching state ahead of the scan that onResume starts.
     */
    protected void onRestart() {
        super.onRestart();
        //判断码表是否有数据，有显示码表详细数据和相关功能按钮，没有不显示
        long sid_long = ShareUtil.getSidFromGPSDevice(this);
        String sn = ShareUtil.getSnFromGPSDevice(this);
        String deviceName = ShareUtil.getGpsDeviceName(this);
        String deviceAddress = ShareUtil.getGpsDeviceMac(this);
        if ((StringUtil.isEmpty(sn) || sid_long == -1) || deviceName.isEmpty() || deviceAddress.isEmpty()) {
            myDeviceLayout.setVisibility(View.GONE);
        } else {
            deviceNameView.setText(deviceName);
            deviceMacView.setText(deviceAddress);
            myDeviceLayout.setVisibility(View.VISIBLE);
        }
        refreshImageView.setVisibility(View.VISIBLE);
        imgDeviceSearching.setImageDrawable(getResources().getDrawable(R.drawable.icon_device_searching));
    }

    /**
     * Exactly one of the two Strava views is visible: stravaConnect when linked, stravaSync
     * otherwise.
     */
    private void changeStravaStatus(boolean isSync) {
        if (isSync) {
            stravaSync.setVisibility(View.GONE);
            stravaConnect.setVisibility(View.VISIBLE);
        } else {
            stravaSync.setVisibility(View.VISIBLE);
            stravaConnect.setVisibility(View.GONE);
        }
    }

    /**
     * Scanning and service binding happen only while Bluetooth is on. The Strava status is checked
     * on every resume regardless.
     */
    protected void onResume() {
        super.onResume();
        if (BleManager.getInstance().isBlueEnable()) {
            scanDevice();
            initService();
        }
        checkConnectStrava(user);
        // This logs the value from before the asynchronous check above replies.
        LogUtil.e(TAG,"isStravaConnect:"+isStravaConnect);
    }

    protected void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onPause");
        type = -1;
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops the scan and all three timers, so no timeout can show a message or close a dialog
     * while the activity is in the background.
     */
    protected void onStop() {
        super.onStop();
        stopScanDevice();
        disposeScan();
        disposeGetSid();
        disposeConnect();
    }

    private void disposeScan() {
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
            scanDisposable = null;
        }
    }

    private void disposeGetSid() {
        if (getSidDisposable != null && !getSidDisposable.isDisposed()) {
            getSidDisposable.dispose();
            getSidDisposable = null;
        }
    }

    /**
     * Unbinds, stops the UART service when isActive is set, releases it in the base class, and
     * cancels any scan still running.
     */
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when onResume actually bound the service.
        // After unbinding, the connection is set to null so it cannot be unbound twice.
        if (mServiceConnection != null) {
            if (isServiceBound) {
                unbindService(mServiceConnection);
                mServiceConnection = null;
            }
        }
        if (isActive && getBlueService() != null) {
            getBlueService().stopSelf();
        }
        releaseService();
        mIsConnected = false;
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * Goes by the stored name and type. A name starting with BB16 opens the BB16 bind screen, a
     * type starting with BB18 opens the BBX screen, and anything else connects directly, either at
     * once if the MAC is already listed or by arming autoConnect with a 15 s search timeout.
     */
    public void connectMyDevice(View view) {
        String deviceType = ShareUtil.getGpsDeviceType(this);
        String deviceName = ShareUtil.getGpsDeviceName(this);
        String deviceMac = ShareUtil.getGpsDeviceMac(this);
        if (StringUtil.isEmpty(deviceName)) {
            return;
        }
        if (deviceName.toUpperCase().startsWith("BB16")) {
            stopScanDevice();
            Bundle bundle = new Bundle();
            bundle.putString("type", deviceType);
            bundle.putString("name", deviceName);
            bundle.putString("mac", deviceMac);
            Intent intent = new Intent(this, BB16BindInActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (deviceType.startsWith("BB18")) {
            stopScanDevice();
            Bundle bundle = new Bundle();
            bundle.putString("type", deviceType);
            bundle.putString("name", deviceName);
            bundle.putString("mac", deviceMac);
            Intent intent = new Intent(this, BBXBindInActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            LogUtil.e(TAG, "ProgressUtil.showProgressDialog---1");
            ProgressUtil.showProgressDialog(DeviceBikeComputerActivity.this, getString(R.string.device_connect));
            // hasDeviceMac is used both for the direct connect below and, through autoConnect, in
            // checkDeviceAndAdd.
            hasDeviceMac = deviceMac;
            boolean isScan = false;
            for (DeviceScanned deviceD : mDevicesList) {
                if (deviceD.getMac().equals(hasDeviceMac)) {
                    deviceScanned = deviceD;
                    isScan = true;
                    break;
                }
            }
            if (isScan) {
                autoConnect = false;
                // Connects to hasDeviceMac, refreshed above from the stored MAC.
                boolean isConnect = getBlueService().connect(hasDeviceMac);
                if (!isConnect) {
                    ProgressUtil.closeProgressDialog();
                    showMessage(getString(R.string.device_power_connect_fail));
                } else {
                    // Same poll as in checkDeviceAndAdd, giving up at about 21.1 s. It also logs
                    // each tick's count while waiting.
                    connectDisposable = Observable.interval(100, 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        LogUtil.e(TAG, "waiting connect... " + mTryedCount);
                        if (mIsConnected) {
                            disposeConnect();
                        } else if (mTryedCount > 20) {
                            disposeConnect();
                            ProgressUtil.closeProgressDialog();
                        } else {
                            mTryedCount++;
                        }
                    });
                }
            } else {
                // Relies on the scan from onResume still running, since checkDeviceAndAdd performs
                // the actual connect. After 15 s without a match the timer shows "search failed",
                // closes the dialog and stops scanning.
                autoConnect = true;
                // This timer is cancelled when auto-connect finds the device, by a list tap or by
                // onStop.
                scanDisposable = Observable.timer(15 * 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    disposeScan();
                    showMessage(getString(R.string.device_search_failed));
                    ProgressUtil.closeProgressDialog();
                    stopScanDevice();
                });
            }
        }
    }


    /**
     * Both matched request codes restart the scan. The GPS code does so only on RESULT_OK, while
     * the enable code does so for any result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ACTION_REQUEST_ENABLE) {
            scanDevice();
        } else if (requestCode == REQUEST_CODE_ACTION_REQUEST_GPS && resultCode == RESULT_OK) {
            scanDevice();
        }
    }

    @Override
    public void gattConnected() {
        LogUtil.e(TAG, "connected");
        // The connect-wait polls stop on their next tick once this flag is set.
        mIsConnected = true;
    }

    @Override
    public void gattDisconnected() {
        LogUtil.e(TAG, "disconnected");
    }

    /**
     * After the service reports notifications ready, it sends the SID request and starts a 7 s
     * timer that closes the progress dialog and shows a failure toast. That timer is only
     * cancelled by onStop or by the next notificationCompleted.
     */
    @Override
    public void notificationCompleted() {
        if (isActive) {
            LogUtil.e(TAG, "notificationCompleted--------------------------");
            getSid();
            // Disposing after the send replaces any earlier timer, so only one 7 s timeout is
            // pending at a time.
            disposeGetSid();
            getSidDisposable = io.reactivex.Observable.timer(7 * 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                ProgressUtil.closeProgressDialog();
                Toast.makeText(this, getString(R.string.device_failed_message), Toast.LENGTH_LONG).show();
            });
        }
    }

    @Override
    public void receive(byte[] data) {

    }

    @Override
    public void uartNotSupport() {

    }

    /**
     * 询问是否继续完成DFUWAN
     *
     * @param deviceName
     */
    private void showToContinueDFUWan(String deviceName, String mac, int rssi) {
        // Maps the two exact DFU names to the model they update: DFUTARG to BB18_3 and BB18S_3_DFU
        // to BB18S_3. Any other name returns without a dialog.
        String deviceType;
        if ("DFUTARG".equals(deviceName.toUpperCase())) {
            deviceType = "BB18_3";
        } else if ("BB18S_3_DFU".equals(deviceName.toUpperCase())) {
            deviceType = "BB18S_3";
        } else {
            deviceType = "";
        }
        if (deviceType.isEmpty())
            return;
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getString(R.string.bb18_upgrade))
                .setMessage(getString(R.string.bb18_upgrade_checked) + deviceType + getString(R.string.bb18_upgrade_checked_description))
                .setNegativeButton(getString(R.string.app_cancel), (dialog, id) -> {
                    dialog.dismiss();
                }).setPositiveButton(getString(R.string.app_confirm), (dialog, id) -> {
            // Confirming opens the bind screen with the mapped type so the update can continue
            // there.
            toBindActivityWithDFUModer(deviceName, mac, rssi, deviceType);
        }).show();
    }

    /**
     * 去绑定页面进行升级
     *
     * @param deviceName 设备名称
     * @param mac        蓝牙Mac地址
     * @param rssi       蓝牙强度
     * @param deviceType 设备类型（例如 BB18_3）
     */
    private void toBindActivityWithDFUModer(String deviceName, String mac, int rssi, String deviceType) {
        // Unlike a normal tap, no status extra is added. Only the BB18_3 and BB18S_3 types start
        // an activity; any other type does nothing.
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceName);
        bundle.putString("mac", mac);
        bundle.putInt("rssi", rssi);
        Intent intent = new Intent();
        if (deviceType.equals("BB18_3") || deviceType.equals("BB18S_3")) {
            bundle.putString("type", deviceType);
            intent.setClass(DeviceBikeComputerActivity.this, BBXBindInActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
