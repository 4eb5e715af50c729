/*
 * Runs the device screen for BB16 and BB18-family bike computers. It picks a Bluetooth connector
 * by the type prefix, connects, and reads the serial number and then the firmware version. It
 * binds the device to the account through the model and runs firmware upgrades. An upgrade runs in
 * stages: a server reply sets UPGRADE_URL, DownloadManager fetches the file into updatePath, and
 * downloadFinish then hands the file to the DFU service (BB18) or scans for an OTA-named device
 * and drives GRDFUManager (BB16). Every model reply, Bluetooth callback and DFU state change is
 * funnelled through bikeHandler, so view updates run on that handler's looper. initData must run
 * before initBleConnector, which reads the device type, name and MAC it stores.
 */
package cn.cydavex.blackbirdinternational.presenter.device.inbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.device.inbike.DeviceBindContract;
import cn.cydavex.blackbirdinternational.model.device.inbike.DeviceBindModel;
import cn.cydavex.blackbirdinternational.module.device.CRDFUManager.GRDFUManager;
import cn.cydavex.blackbirdinternational.module.device.CRDFUManager.GRDFUManagerCallBack;
import cn.cydavex.blackbirdinternational.module.device.CRDFUManager.GRDfuStatus;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.BaseConnector;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorConnectListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorSettingListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceSettings;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceUIPage;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bb16Connector.BB16Connector;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.module.device.inbike.bb16.BB16RecordListActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXInterfaceSettingActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXRecordListActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXSegmentListActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXSystemSettingActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXWheelSizeSetActivity;
import cn.cydavex.blackbirdinternational.module.device.service.DfuService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.ProgressUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.util.ToastUtil;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Holds all per-screen state in plain fields. Every method assumes one device, fixed by initData,
 * for the presenter's lifetime.
 */
public class DeviceBindPresenter extends DeviceBindContract.AbstractDevicePresenter {
    private static final String TAG = cn.cydavex.blackbirdinternational.presenter.device.inbike.DeviceBindPresenter.class.getSimpleName();
    /**
     * Used for system services, receiver registration and the DFU initiator. Receivers registered
     * here are unregistered through the same context.
     */
    private Context context;
    private BroadcastReceiver receiver;
    private User user;
    private String deviceType;
    private String deviceName;
    private String deviceMac;
    private String mFilePath;
    private String deviceSn;
    /**
     * True when the screen opens on a device that is already in upgrade mode. In that case a
     * finished, failed or aborted DFU leaves the screen through back() instead of reconnecting.
     */
    private boolean isRecoverDFUMode = false;
    private ProgressDialog updateProgressDialog;
    private String upgradeMac;//升级时需要缓存-Dfu模式的mac地址
    private String upgradeName;//升级时需要缓存-Dfu模式的名称
    /**
     * Holds the first matching DFU device found by a scan. Once it is set, later scan hits are
     * ignored, and nothing in this class clears it again.
     */
    private BluetoothDevice hasUpdateDevice;
    /**
     * Blocks onClickBack while true and is passed to the view's status updates. It is cleared on
     * DFU success, failure or abort, on a failed download and on a scan that finds nothing.
     */
    private boolean isDFUProgressing = false;
    /**
     * initBleConnector sets at most one of bb16Connector and bbxConnector. getCurrentConnector
     * prefers bb16Connector when both exist.
     */
    private BB16Connector bb16Connector;
    /**
     * Stays null until a checkFirmwareVersion or getCurrentFirmware reply whose type matches
     * deviceType. showForceDialog and upgrade both stop early while it is null.
     */
    private String UPGRADE_URL = null;
    /**
     * Firmware version as reported by the device. It decides whether the segment view is shown and
     * is sent to the server in checkBbsVersion.
     */
    private String firmwareVersion = "";
    private BBXConnector bbxConnector;
    /**
     * heartAlarmValue is the pending value and oldHeartAlarmValue is the last value the device
     * confirmed. A write happens only when the two differ, and a failed write copies the old value
     * back.
     */
    private int heartAlarmValue = 0, oldHeartAlarmValue = 0;
    private String currentType = "";
    private String checkMac;
    /**
     * Version string from the server. It is shown in the force-upgrade dialog and written back
     * through setFirmSoftVersion after a successful DFU.
     */
    private String currentVersion;
    private GRDFUManager grdfuManager;
    /**
     * File paths are built as updatePath + fileName with no separator added, here, in upgrade and
     * in continueDFU.
     */
    final String updatePath = Constants.getBlackBirdDir(Constants.BlackBirdDirType.DEVICE_UPDATE);

    private DeviceBindPresenter(Context context) {
        this.context = context;
    }

    /**
     * Builds a new presenter on every call, so no state is shared between screens.
     */
    public static cn.cydavex.blackbirdinternational.presenter.device.inbike.DeviceBindPresenter getInstance(Context context) {
        return new cn.cydavex.blackbirdinternational.presenter.device.inbike.DeviceBindPresenter(context);
    }

    @Override
    public DeviceBindContract.IDeviceBindModel getModel() {
        return DeviceBindModel.getInstance();
    }

    @Override
    public void initBleConnector(String type) {
        currentType = type;
        if (type.toUpperCase().startsWith("BB16")) {
            LogUtil.e(TAG, "initBleConnector ---- BB16");
            bb16Connector = BB16Connector.getInstance(context);
            bb16Connector.setDevice(deviceType, deviceName, deviceMac);
            bb16Connector.setConnectListener(connectListener);
        } else if (type.toUpperCase().startsWith("BB18")) {
            LogUtil.e(TAG, "initBleConnector ---- BB18" + bb16Connector);
            bbxConnector = BBXConnector.getInstance(mIView.getActivity().getApplication());
            bbxConnector.setConnectListener(connectListener);
            bbxConnector.setSettingListener(connectorSettingListener);
        }
    }

    /**
     * May return null when initBleConnector never matched a known prefix. connectDevice,
     * isDeviceConnected and disconnectDevice call straight through on the result.
     */
    private BaseConnector getCurrentConnector() {
        BaseConnector baseConnector;
        if (bb16Connector != null) {
            //如果是BB16
            baseConnector = bb16Connector;
        } else {
            //如果是BB18
            baseConnector = bbxConnector;
        }
        return baseConnector;
    }

    @Override
    public void initData(Bundle bundle) {
        if (mIView == null) {
            return;
        }
        if (bundle != null) {
            deviceType = bundle.getString("type");
            deviceName = bundle.getString("name");
            deviceMac = bundle.getString("mac");
        }
        if (deviceName.toUpperCase().contains("OTA")) {
            upgradeMac = deviceMac;
            upgradeName = deviceName;
            isRecoverDFUMode = true;
            isDFUProgressing = true;
        }
        if (deviceName.toUpperCase().contains("_U") || deviceName.equals("DfuTarg")) {
            upgradeMac = deviceMac;
            upgradeName = deviceName;
            isRecoverDFUMode = true;
            isDFUProgressing = true;
        }
        if (deviceType.toUpperCase().startsWith("BB16")) {
            grdfuManager = new GRDFUManager(context.getApplicationContext(), grdfuManagerCallBack);
        }
    }

    @Override
    public void startRecoverDFUMode(final String fileName) {
        if (isRecoverDFUMode) {
            continueDFU(fileName);
        } else {
            connectDevice();
        }

        if (deviceType.toUpperCase().startsWith("BB18")) {
            DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
        }
    }

    @Override
    public void unregisterDfu() {
        DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener);
    }

    public User getUser() {
        // Loads the first stored User row on first use and caches it for the later calls that need
        // the token and account id.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        return user;
    }

    /**
     * 版本强制更新
     */
    @Override
    public void showForceDialog(final Context context, final String fileName) {
        if (UPGRADE_URL == null) {
            return;
        }
        if (!UPGRADE_URL.isEmpty()) {
            new AlertDialog.Builder(mIView.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mIView.getResString(R.string.version_force_upgrade))
                    .setMessage(mIView.getResString(R.string.about_verison_title) + firmwareVersion + mIView.getResString(R.string.version_force_upgrade_description) + currentVersion)
                    .setNegativeButton(mIView.getResString(R.string.app_cancel), (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(mIView.getResString(R.string.app_confirm), (dialog, which) -> upgrade(fileName)).show();
        }
    }

    @Override
    public void upgrade(String fileName) {
        if (UPGRADE_URL == null) {
            mIView.showLongToast(mIView.getResString(R.string.net_connect_error));
            LogUtil.e(TAG, "UPGRADE_URL:" + UPGRADE_URL);
            return;
        }
        mIView.setUpgradeStatus();
        showUpdateProgressDialog();
        GibikeUtils.ensureFolder(updatePath);
        File file = new File(updatePath + fileName);
        if (file.exists()) {
            boolean delete = file.delete();
            if (delete) {
                LogUtil.i(TAG, "删除成功");
            }
        }
        toDownloadFirmware(fileName);
    }

    /**
     * 处理网络请求的返回结果
     */
    private void networkCallBack(Object obj) {
        if (mIView == null) {
            return;
        }
        mIView.hideCustomDialog();
        if (obj == null) {
            return;
        }
        try {
            // obj is always the String body posted by simpleCallBack.onSuccess.
            String str = (String) obj;
            if (str == null) {
                mIView.showLongToast(mIView.getResString(R.string.net_connect_error));
                return;
            }
            LogUtil.e(TAG, str);
            JSONObject jsonObject = new JSONObject(str);
            String code = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            String type;
            if ("ok".equals(code)) {
                // Both spellings of the bind function are accepted. On success the serial number,
                // sid, last sync time, type, name and MAC are stored, and hasDeviceBond later
                // compares against these values.
                if ("bindBBS".equals(func) || "bind_bbs".equals(func)) {
                    long lastFitTime = jsonObject.getLong("last_fittime");
                    long sid = jsonObject.getLong("sid");
                    ShareUtil.saveGPSDeviceInfo(AppApplication.getContext(), sid, deviceSn);
                    ShareUtil.saveLastSyncTime(AppApplication.getContext(), lastFitTime);
                    ShareUtil.saveGpsDeviceType(AppApplication.getContext(), deviceType);
                    ShareUtil.saveGpsDeviceName(AppApplication.getContext(), deviceName);
                    ShareUtil.saveGpsDeviceMac(AppApplication.getContext(), deviceMac);
                    mIView.showSnackBarLong(mIView.getResString(R.string.set_bike_bind_success));
                    mIView.updateViewsStatus(isDFUProgressing);
                    // Uses the same three-part rule as onReadFirmwareVersion, so the segment view
                    // appears after binding even if the version was read earlier. Keep the two
                    // conditions identical.
                    if (("BB18_3".equals(deviceType) && DeviceThreeUtil.compareVersion(firmwareVersion, "2.1.0"))
                            || (DeviceThreeUtil.compareVersion(firmwareVersion, "1.6.2") && deviceType.startsWith("BB18"))
                            || deviceType.startsWith("BB18S_3")) {
                        mIView.showSegmentView();
                    }
                } else if ("checkFirmwareVersion".equals(func)) {
                    // A reply for another device type is ignored, compared case-insensitively. The
                    // view decides what to show from ret and the server version.
                    type = jsonObject.getString("type");
                    if (deviceType.toLowerCase().equals(type.toLowerCase())) {
                        int ret = jsonObject.getInt("ret");
                        UPGRADE_URL = jsonObject.getString("url");
                        currentVersion = jsonObject.getString("currentVersion");
                        mIView.updateVersionStatus(ret, currentVersion);
                    }
                } else if ("setFirmwareVersion".equals(func)) {
                    // A success reply (ret 0) is only logged.
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        LogUtil.i(TAG, "设置firmVersion成功!");
                    }
                } else if ("getCurrentFirmware".equals(func)) {
                    // This is the reply to the request continueDFU sends when no local file
                    // exists. It picks a fixed local file name by type prefix and starts the
                    // download at once. Any other prefix gives an empty file name.
                    type = jsonObject.getString("type");
                    if (deviceType.toLowerCase().equals(type.toLowerCase())) {
                        UPGRADE_URL = jsonObject.getString("url");
                        currentVersion = jsonObject.getString("currentVersion");
                        String currentFileName = "";
                        if (type.toUpperCase().startsWith("BB16")) {
                            currentFileName = "bb16_current.bin";
                        } else if (type.toUpperCase().startsWith("BB18")) {
                            currentFileName = "bb18_current.zip";
                        }
                        toDownloadFirmware(currentFileName);
                    }
                }
            } else if ("bindBBS".equals(func) || "bind_bbs".equals(func)) {
                ToastUtil.showToast(mIView.getResString(R.string.set_bike_bind_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级时显示的进度框
     */
    public void showUpdateProgressDialog() {
        if (updateProgressDialog == null) {
            updateProgressDialog = new ProgressDialog(mIView.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            updateProgressDialog.setTitle(mIView.getResString(R.string.version_upgrading));
            updateProgressDialog.setMessage(mIView.getResString(R.string.version_check_package));
            updateProgressDialog.setMax(100);
            updateProgressDialog.setProgress(0);
            updateProgressDialog.setCancelable(false);
            updateProgressDialog.setCanceledOnTouchOutside(false);
            updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        updateProgressDialog.show();
    }

    @Override
    public void continueDFU(String fileName) {
        showUpdateProgressDialog();
        if (new File(updatePath + fileName).exists()) {
            mFilePath = updatePath + fileName;
            downloadFinish();
        } else {
            getCurrentFirmware();
        }
    }

    @Override
    public void toDownloadFirmware(final String fileName) {
        updateProgressDialog.setMessage(mIView.getResString(R.string.version_download_package));
        String innerFileDir = Constants.getBlackBirdInnerFileDir(updatePath);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(UPGRADE_URL));
        request.setAllowedOverRoaming(true).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setTitle(mIView.getResString(R.string.version_update_package)).setDescription(mIView.getResString(R.string.version_download_package)).setDestinationInExternalFilesDir(context, innerFileDir, fileName);
        mFilePath = updatePath + fileName;
        final long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // Watches the whole downloads provider (notifyForDescendants is true). DownloadObserver
        // then queries only its own download id.
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads"), true, new DownloadObserver(null, id));
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The completion broadcast is sent for every download, so the receiver acts only when the
        // extra id equals this download's id. A default of -1 never matches.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                LogUtil.e(TAG, "reference:" + reference);
                if (reference == id) {
                    // A failed download unregisters this receiver, nulls the field so
                    // downloadFinish will not unregister it again, and resets the upgrade UI and
                    // flag.
                    if (!isDownloadSuccessful(id)) {
                        DeviceBindPresenter.this.context.unregisterReceiver(this);
                        receiver = null;
                        mIView.showLongToast(mIView.getResString(R.string.version_update_failed));
                        mIView.updateDfuFailed();
                        updateProgressDialog.dismiss();
                        isDFUProgressing = false;
                        return;
                    }
                    downloadFinish();
                }
            }
        };
        // RECEIVER_EXPORTED exists from API 33. Older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns false when there is no cursor, no row, or a status other than STATUS_SUCCESSFUL. The
     * cursor is closed in finally on every path.
     */
    private boolean isDownloadSuccessful(long downloadId) {
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * 下载完成后，自动开始刷机
     */
    public void downloadFinish() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        updateProgressDialog.setProgress(10);
        // A BB18 already in upgrade mode is flashed at the cached upgrade MAC and name, skipping
        // the scan.
        if (isRecoverDFUMode && currentType.toUpperCase().startsWith("BB18")) {
            startOTA(upgradeMac, upgradeName);
            return;
        }
        // When the view's tip text is the retry string, the enter-DFU step is skipped and the code
        // goes straight to scanning. BB16 in recover mode also reaches this check.
        if (!mIView.getResString(R.string.version_update_retry).equals(mIView.getUpdateTipsText())) {
            isDFUProgressing = true;
            if (currentType.startsWith("BB18")) {
                startOTA(deviceMac, deviceName);
                return;
            }
            // Tells a BB16 to reboot into its updater. scanForDFUDevice then looks for the device
            // it comes back as.
            bb16Connector.enterDfu();
        }
        //开始自动扫描BLE设备进行rom刷机操作
        scanForDFUDevice();
    }

    /**
     * 开始扫描dfu
     */
    private void scanForDFUDevice() {
        // Posted to bikeHandler, and the scan stops after 60000 ms. Only the first match matters,
        // because tryToConnectBB16 sets hasUpdateDevice and cancels the scan.
        bikeHandler.post(() -> {
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().setScanTimeOut(60000).build();
            BleManager.getInstance().initScanRule(scanRuleConfig);
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    LogUtil.e(TAG, "onScanFinished");
                    // If the scan times out with no target while an upgrade is still marked as
                    // running, the failure is reported and the in-progress flag is cleared.
                    if (isDFUProgressing && hasUpdateDevice == null) {
                        bikeHandler.post(() -> {
                            mIView.showLongToast(mIView.getResString(R.string.version_upgrading_failed_tip));
                            if (updateProgressDialog.isShowing()) {
                                updateProgressDialog.cancel();
                            }
                            isDFUProgressing = false;
                            mIView.setTipsViewText("");
                        });
                    }
                }

                @Override
                public void onScanStarted(boolean success) {
                    LogUtil.e(TAG, "success---" + success);
                    if (!success) {
                        bikeHandler.post(() -> {
                            mIView.showLongToast(mIView.getResString(R.string.version_search_device_failed_tip));
                            if (updateProgressDialog.isShowing()) {
                                updateProgressDialog.cancel();
                            }
                            isDFUProgressing = false;
                            mIView.setTipsViewText("");
                        });
                    }
                }

                @Override
                public void onScanning(final BleDevice device) {
                    LogUtil.e(TAG, device.getName() + "---" + device.getMac());
                    if (checkIsDfuDevice(device.getDevice())) {
                        LogUtil.e(TAG, "upgradeByDFU");
                        tryToConnect(device.getDevice());
                    }
                }
            });
        });
    }

    /**
     * 检查是否是DFU设备
     */
    private boolean checkIsDfuDevice(final BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getName() == null) {
            //存在name为空的情况
            return false;
        }
        String upgradeKey = deviceMac.substring(0, 14);
        LogUtil.e(TAG, "OTA---" + device.getName());
        return device.getName().contains("OTA") && device.getAddress().startsWith(upgradeKey);
    }

    private void tryToConnect(final BluetoothDevice device) {
        // The prefix length is 4 for MACs of 10 characters or fewer and 10 otherwise. For example,
        // "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC:D".
        int upgradeKeyLength = deviceMac.length() <= 10 ? 4 : 10;
        checkMac = deviceMac.substring(0, upgradeKeyLength);
        // Only the listed BB16 types act on a scan hit. Every other type ignores it.
        switch (deviceType) {
            case "BB16":
            case "BB16_1":
            case "BB16_2":
            case "BB16_3":
                tryToConnectBB16(device);
                break;
            default:
                break;
        }
    }

    /**
     * 开始升级
     */
    void startOTA(final String deviceMac, final String deviceName) {
        try {
            DfuServiceInitiator initiator = new DfuServiceInitiator(deviceMac).setDeviceName(deviceName);
            initiator.setPrepareDataObjectDelay(300);
            initiator.setZip(mFilePath);
            initiator.setForeground(false);
            initiator.setKeepBond(true);
            initiator.start(context, DfuService.class);
        } catch (Exception e) {
            sendMessage(DateUtils.getCurTimeString() + "," + "Catch-ERROR ={" + e.getMessage() + "}");
        }
    }

    /**
     * 把错误日志发送至服务器
     */
    private void sendMessage(String errorMessage) {
        mIModel.sendMessageToServer(errorMessage, "", getUser().getAccountid(), getUser().getToken(), new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                ToastUtil.showToast("上传日志成功");
            }
        });
    }

    /**
     * 试着连接BB18设备
     */
    private void tryToConnectBB18(final BluetoothDevice device) {
        // Accepts the first device named exactly "DfuTarg" whose address starts with checkMac. It
        // then stops the scan, sets progress to 20, and starts DFU at that address.
        int upgradeKeyLength = deviceMac.length() <= 10 ? 4 : 10;
        checkMac = deviceMac.substring(0, upgradeKeyLength);
        if (device != null && hasUpdateDevice == null && device.getName() != null && device.getAddress().startsWith(checkMac) && device.getName().equals("DfuTarg")) {
            hasUpdateDevice = device;
            BleManager.getInstance().cancelScan();
            updateProgressDialog.setMessage(mIView.getResString(R.string.version_update_already_search));
            updateProgressDialog.setProgress(20);
            startOTA(device.getAddress(), device.getName());
            LogUtil.e(TAG, "DFU start......");
        }
    }

    /**
     * 试着连接BB16设备
     */
    private void tryToConnectBB16(final BluetoothDevice device) {
        // The first matching device becomes the upgrade target, and its address and name are
        // cached. A fresh GRDFUManager starts after 250 ms on the file at mFilePath, and its
        // states arrive at grdfuManagerCallBack.
        if (device != null && hasUpdateDevice == null && device.getName() != null && checkIsDfuDevice(device)) {
            hasUpdateDevice = device;
            BleManager.getInstance().cancelScan();
            updateProgressDialog.setMessage(mIView.getResString(R.string.version_update_already_search));
            upgradeMac = device.getAddress();
            upgradeName = device.getName();
            File mUpdateFile = new File(mFilePath);
            grdfuManager = new GRDFUManager(context.getApplicationContext(), grdfuManagerCallBack);
            bikeHandler.postDelayed(() -> grdfuManager.startDfu(upgradeMac, Uri.fromFile(mUpdateFile)), 250);
            LogUtil.e(TAG, "DFU start......");
        }
    }

    /**
     * Converts the download's byte counts into a dialog percentage. The observer is built with a
     * null handler, so onChange may run off the main thread, which is why the dialog update goes
     * through runOnUiThread.
     */
    private class DownloadObserver extends ContentObserver {
        private long downId;

        public DownloadObserver(Handler handler, long reference) {
            super(handler);
            downId = reference;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
            Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            while (cursor.moveToNext()) {
                final int downloadedBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                final int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Integer percent: for example, 512000 of 1024000 bytes gives 51200000 / 1024000 =
                // 50.
                final int progressVal = (downloadedBytes * 100) / totalBytes;
                mIView.getActivity().runOnUiThread(() -> {
                    LogUtil.i(TAG, "all=" + totalBytes + ",current=" + downloadedBytes + ",progress=" + progressVal);
                    updateProgressDialog.setProgress(progressVal);
                });
            }
            cursor.close();
        }
    }

    /**
     * 绑定设备
     */
    @Override
    public void bindDevice() {
        if (NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showCustomDialog(mIView.getResString(R.string.set_bike_binding));
            mIModel.bindBbs(deviceSn, -1, deviceType.toLowerCase(), getUser().getToken(), simpleCallBack);
        } else {
            mIView.showLongToast(mIView.getResString(R.string.net_connect_error));
        }
    }

    /**
     * After a successful non-recovery DFU, reports the server's currentVersion as the device's new
     * firmware version.
     */
    private void setFirmSoftVersion() {
        setFirmwareVersion(deviceSn, currentVersion);
    }

    /**
     * 连接设备
     */
    @Override
    public void connectDevice() {
        //判断是否连接
        boolean isConnected = isDeviceConnected();
        if (!isConnected) {
            mIView.showDeviceConnecting();
            //如果未连接设备
            ProgressUtil.showProgressDialog(mIView.getActivity(), mIView.getResString(R.string.device_connect_bike));
            getCurrentConnector().connect(deviceMac, deviceName);
        }
    }

    @Override
    public boolean isDeviceConnected() {
        return getCurrentConnector().isConnected(deviceMac);
    }

    @Override
    public void disconnectDevice() {
        // Disconnects only when the current connector reports this MAC as connected.
        boolean isConnected = isDeviceConnected();
        if (isConnected) {
            getCurrentConnector().disConnect();
        }
    }

    private void setFirmwareVersion(String deviceSn, String firmwareVersion) {
        mIModel.setFirmwareVersion(deviceSn, firmwareVersion, getUser().getToken(), simpleCallBack);
    }

    /**
     * Its reply lands in the getCurrentFirmware branch of networkCallBack, which downloads the
     * file under a fixed name.
     */
    public void getCurrentFirmware() {
        mIModel.getCurrentFirmware(deviceType, getUser().getToken(), simpleCallBack);
    }

    /**
     * 网络请求的callback
     */
    private final SimpleCallBack<String> simpleCallBack = new SimpleCallBack<String>() {

        @Override
        public void onError(ApiException e) {
            LogUtil.e(TAG, "HttpGet  request   onFail :" + e.getMessage());
            if (bikeHandler != null) {
                bikeHandler.sendEmptyMessage(200);
            }
        }

        @Override
        public void onSuccess(String s) {
            LogUtil.d(TAG, "HttpGet  request  onSuccess result :" + s);
            if (bikeHandler != null) {
                Message message = new Message();
                message.what = 200;
                message.obj = s;
                bikeHandler.sendMessage(message);
            }
        }
    };
    /**
     * 蓝牙连接回调
     */
    final ConnectorConnectListener connectListener = new ConnectorConnectListener() {
        @Override
        public void onDeviceConnected() {
            LogUtil.d(TAG, "------------onDeviceConnected");
            bikeHandler.post(() -> showDeviceConnected());
        }

        @Override
        public void onDeviceDisconnected() {
            LogUtil.d(TAG, "------------onDeviceDisconnected");
            bikeHandler.post(() -> {
                LogUtil.d(TAG, "------------bikeHandler ---post ----onDeviceDisconnected");
                showDeviceDisConnect();
            });
        }

        @Override
        public void onReadSerialNumber(String serialNumber) {
            LogUtil.d(TAG, "------------onReadSerialNumber " + serialNumber);
            // The serial number is stored before anything else because bindDevice, hasDeviceBond
            // and the activity bundles read it. The firmware read waits 250 ms.
            deviceSn = serialNumber;
            bikeHandler.post(() -> {
                mIView.hideCustomDialog();
                mIView.updateViewsStatus(isDFUProgressing);
            });
            bikeHandler.postDelayed(() -> readFirmWareVersion(), 250);
        }

        @Override
        public void onError(String error, int errorCode) {

        }

        @Override
        public void onFirmwareVersion(String firmwareVersion) {
            LogUtil.d(TAG, "------------onFirmwareVersion " + firmwareVersion);
            bikeHandler.post(() -> onReadFirmwareVersion(firmwareVersion));
            // Only a BB18 goes on to read the heart alarm value, 250 ms later.
            if (bbxConnector == null) {
                return;
            }
            bikeHandler.postDelayed(() -> bbxConnector.readHeartWarnValue(), 250);
        }
    };

    /**
     * 设备设置的回调
     */
    private final ConnectorSettingListener connectorSettingListener = new ConnectorSettingListener() {
        @Override
        public void onReadPage(List<DeviceUIPage> pageList) {

        }

        @Override
        public void onWritePage(boolean isSuccess) {

        }

        @Override
        public void onReadDeviceSettings(DeviceSettings settings) {

        }

        @Override
        public void onWriteDeviceSettings(boolean isSuccess, int objectKey) {

        }

        @Override
        public void onReadWheelSize(int mm) {

        }

        @Override
        public void onWriteWheelSize(boolean result) {

        }

        @Override
        public void onReadHeartWarnValue(int heartWarnValue) {
            // Both fields are set to the device value, so toWriteHeartAlarm sees no change until
            // the user edits it.
            DeviceBindPresenter.this.oldHeartAlarmValue = heartWarnValue;
            DeviceBindPresenter.this.heartAlarmValue = heartWarnValue;
            LogUtil.e(TAG, "heartAlarmValue:" + heartWarnValue);
            bikeHandler.post(() -> {
                mIView.closeCustomLoadingDialog();
                mIView.setHeartAlarmValue(heartAlarmValue);
            });
        }

        @Override
        public void onWriteHeartWarnValue(boolean isSuccess) {
            bikeHandler.post(() -> {
                mIView.closeCustomLoadingDialog();
                // On success the pending value becomes the confirmed one. On failure the pending
                // value is rolled back to the last confirmed value.
                if (isSuccess) {
                    DeviceBindPresenter.this.oldHeartAlarmValue = DeviceBindPresenter.this.heartAlarmValue;
                    mIView.setHeartAlarmValue(heartAlarmValue);
                } else {
                    DeviceBindPresenter.this.heartAlarmValue = oldHeartAlarmValue;
                    mIView.showSnackBarShort(mIView.getResString(R.string.device_heart_rate_set_fail));
                }
            });
        }

        @Override
        public void onRestoreFactory(boolean isSuccess) {
            // Only success gives feedback, both here and in onFormatData.
            bikeHandler.post(() -> {
                if (isSuccess) {
                    mIView.showToast(mIView.getResString(R.string.device_heart_rate_set_success));
                }
            });
        }

        @Override
        public void onFormatData(boolean isSuccess) {
            bikeHandler.post(() -> {
                if (isSuccess) {
                    mIView.showToast(mIView.getResString(R.string.device_heart_rate_set_success));
                }
            });
        }
    };
    /**
     * DFU回调
     */
    final GRDFUManagerCallBack grdfuManagerCallBack = new GRDFUManagerCallBack() {
        @Override
        public void GRDfuStatus(GRDfuStatus grDfuStatus, String errorMsg, GRDFUManager grdfuManager) {
            LogUtil.e(TAG, "GRDfuStatus " + grDfuStatus + ",errorMsg:" + errorMsg);
            if (grDfuStatus == GRDfuStatus.GRDfuConnecting) {
                //正在连接
                bikeHandler.post(() -> {
                    updateProgressDialog.setProgress(0);
                    updateProgressDialog.setMessage(mIView.getResString(R.string.device_connect));
                });
            } else if (grDfuStatus == GRDfuStatus.GRDfuStart) {
                //开始更新
                bikeHandler.post(() -> {
                    updateProgressDialog.setProgress(0);
                    updateProgressDialog.setMessage(mIView.getResString(R.string.version_upgrade_start));
                });
            } else if (grDfuStatus == GRDfuStatus.GRDfuSucceed) {
                //更新成功，返回设备连接界面重连设备
                bikeHandler.postDelayed(() -> {
                    ToastUtil.showToast(mIView.getResString(R.string.version_update_success));
                    updateProgressDialog.setMessage(mIView.getResString(R.string.version_update_success));
                    updateProgressDialog.setProgress(100);
                    final NotificationManager dfuManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    dfuManager.cancel(283);
                    updateProgressDialog.dismiss();
                    mIView.updateDfuSUcceed();
                    isDFUProgressing = false;
                    if (!isRecoverDFUMode) {
                        setFirmSoftVersion();
                        connectDevice();
                    } else {
                        back();
                    }
                }, 250);
            } else if (grDfuStatus == GRDfuStatus.GRDfuFailed) {
                //更新失败
                bikeHandler.postDelayed(() -> {
                    ToastUtil.showToast("2131887414:");
                    final NotificationManager dfuManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    dfuManager.cancel(283);
                    mIView.updateDfuFailed();
                    updateProgressDialog.dismiss();
                    isDFUProgressing = false;
                    if (isRecoverDFUMode) {
                        back();
                    }
                }, 200);
            }
        }

        @Override
        public void GRDfuProgress(int i, GRDFUManager grdfuManager) {
            // GRDFUManager progress is shown as is, on a 0 to 100 scale.
            LogUtil.e(TAG, "正在更新。。。。。" + i);
            bikeHandler.post(() -> {
                updateProgressDialog.setMessage(mIView.getResString(R.string.version_updating));
                updateProgressDialog.setProgress(i);
            });
        }
    };
    /**
     * Handles BB18 upgrade events from the DFU service. State messages are pushed to the dialog
     * through the activity's UI thread, and the final outcomes are posted to bikeHandler with a
     * short delay.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            mIView.getActivity().runOnUiThread(() -> updateProgressDialog.setMessage(mIView.getResString(R.string.version_update_already_connect)));
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            mIView.getActivity().runOnUiThread(() -> updateProgressDialog.setMessage(mIView.getResString(R.string.version_upgrade_start)));
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            mIView.getActivity().runOnUiThread(() -> updateProgressDialog.setMessage(mIView.getResString(R.string.version_update_progress_start)));
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            mIView.getActivity().runOnUiThread(() -> updateProgressDialog.setMessage(mIView.getResString(R.string.version_update_progress_verify)));
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            mIView.getActivity().runOnUiThread(() -> updateProgressDialog.setMessage(mIView.getResString(R.string.device_three_bb16_disconnect)));
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Mirrors the BB16 success path: a 100% dialog, cancelled notification, then either a
            // version report and reconnect, or back() in recover mode.
            bikeHandler.postDelayed(() -> {
                ToastUtil.showToast(mIView.getResString(R.string.version_update_success));
                updateProgressDialog.setMessage(mIView.getResString(R.string.version_update_success));
                updateProgressDialog.setProgress(100);
                final NotificationManager dfuManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                dfuManager.cancel(283);
                updateProgressDialog.dismiss();
                mIView.updateDfuSUcceed();
                isDFUProgressing = false;
                if (!isRecoverDFUMode) {
                    setFirmSoftVersion();
                    connectDevice();
                } else {
                    back();
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // An abort cancels the dialog without marking the view as failed. In recover mode it
            // still leaves the screen.
            bikeHandler.postDelayed(() -> {
                ToastUtil.showToast(mIView.getResString(R.string.version_update_progress_cancel));
                updateProgressDialog.cancel();
                final NotificationManager dfuManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                dfuManager.cancel(283);
                isDFUProgressing = false;
                if (isRecoverDFUMode) {
                    back();
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress,
                                      final int percent,
                                      final float speed,
                                      final float avgSpeed,
                                      final int currentPart,
                                      final int partsTotal) {

            LogUtil.i(TAG, "正在更新。。。。。" + percent);
            updateProgressDialog.setMessage(mIView.getResString(R.string.version_updating));
            // Maps the DFU percent onto the 20 to 100 part of the dialog. For example, 0 gives 20,
            // 50 gives 60 and 100 gives 100.
            updateProgressDialog.setProgress((int) (percent * 0.8) + 20);
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            ToastUtil.showToast("onDeviceDisconnected!!!!!!");
        }

        @Override
        public void onError(final String deviceAddress,
                            final int error,
                            final int errorType,
                            final String message) {
            // Reports the error codes to the server with a timestamp, then runs the same cleanup
            // as a failed upgrade after 200 ms.
            mIView.showLongToast(mIView.getResString(R.string.version_update_failed));
            LogUtil.e("error", "" + error);
            LogUtil.e("errorType", "" + errorType);
            LogUtil.e("message", "" + message);
            String errorMessage = DateUtils.getCurTimeString() + "," + "DFU onError ={ error:" + error + ",errorType:" + errorType + ",errorMessage:" + message + "}";
            sendMessage(errorMessage);
            bikeHandler.postDelayed(() -> {
                final NotificationManager dfuManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                dfuManager.cancel(283);
                mIView.updateDfuFailed();
                updateProgressDialog.dismiss();
                isDFUProgressing = false;
                if (isRecoverDFUMode) {
                    back();
                }
            }, 200);
        }

    };

    /**
     * On first connect deviceSn is still unset, so hasDeviceBond is false and the serial number is
     * read. onReadSerialNumber then refreshes the views. A device already bound skips the read.
     */
    public void showDeviceConnected() {
        ProgressUtil.closeProgressDialog();
        mIView.updateDeviceConnectStatus();
        //判断设置是否绑定该设备
        if (!hasDeviceBond()) {
            //到这里已经直连上了
            //如果没有绑定，判断是bb16/18来读取sn号
            mIView.showCustomDialog(mIView.getResString(R.string.device_read_bb16_sn));
            if (bb16Connector != null) {
                bb16Connector.readDeviceSn();
            } else if (bbxConnector != null) {
                bbxConnector.getSN();
            }
        } else {
            //如果已经绑定
            mIView.updateViewsStatus(isDFUProgressing);
        }
    }

    @Override
    public void onClickBack() {
        // Leaving is refused while an upgrade is running. Otherwise the connector is released and
        // the activity finishes.
        if (isDFUProgressing) {
            mIView.showLongToast(mIView.getResString(R.string.version_upgrade_tip));
        } else {
            back();
        }
    }

    /**
     * 弹出重置设备的confirm dialog
     */
    @Override
    public void showResetAndExitDialog() {
        // Resets through bb16Connector, then finishes the activity 200 ms later. The reset is sent
        // without waiting for any result.
        new QMUIDialog.MessageDialogBuilder(mIView.getActivity())
                .setTitle(mIView.getResString(R.string.app_tip))
                .setMessage(mIView.getResString(R.string.set_bike_bbs_reset_confirm_message))
                .addAction(mIView.getResString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, mIView.getResString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    bb16Connector.resetDevice();
                    bikeHandler.postDelayed(() -> {
                        dialog.dismiss();
                        mIView.getActivity().finish();
                    }, 200);
                }).show();
    }

    //BB18清空骑行数据
    @Override
    public void toCleanDeviceData() {
        // Formats data through bbxConnector. The result arrives at onFormatData.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mIView.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle(mIView.getResString(R.string.bb18_bike_clean_title))
                .setMessage(mIView.getResString(R.string.bb18_bike_clean_description))
                .setNegativeButton(mIView.getResString(R.string.app_cancel), (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton(mIView.getResString(R.string.app_confirm), (dialog12, which) -> {
                    //开始抹去记录
                    bbxConnector.formatDeviceData();
                });
        dialog.show();
    }

    //BB18解除绑定,退回到出厂设置
    @Override
    public void toResetFactory() {
        // Restores factory settings through bbxConnector. The result arrives at onRestoreFactory.
        new AlertDialog.Builder(mIView.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mIView.getResString(R.string.bb18_bike_restore_factory_title))
                .setMessage(mIView.getResString(R.string.bb18_bike_restore_factory_description))
                .setNegativeButton(mIView.getResString(R.string.app_cancel), (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton(mIView.getResString(R.string.app_confirm), (dialog12, which) -> {
                    //恢复出厂设置
                    bbxConnector.restoreFactory();
                }).show();
    }

    /**
     * 跳转至历史记录列表
     */
    @Override
    public void toRecordActivity() {
        // The record screens get a family type. For example, "BB18S_3" becomes "BB18S", "BB18_3"
        // becomes "BB18" and "BB16_2" becomes "BB16". Other prefixes open nothing.
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceName);
        bundle.putString("mac", deviceMac);
        bundle.putString("sn", deviceSn);
        if (deviceType.toUpperCase().startsWith("BB16")) {
            bundle.putString("type", deviceType.toUpperCase().startsWith("BB16S") ? "BB16S" : "BB16");
            mIView.startNewActivity(BB16RecordListActivity.class, bundle);
        } else if (deviceType.toUpperCase().startsWith("BB18")) {
            bundle.putString("type", deviceType.toUpperCase().startsWith("BB18S") ? "BB18S" : "BB18");
            mIView.startNewActivity(BBXRecordListActivity.class, bundle);
        }
    }

    /**
     * 设置轮胎周长
     */
    @Override
    public void toWheelSetActivity() {
        // Unlike the record screen, this passes the full device type.
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceName);
        bundle.putString("mac", deviceMac);
        bundle.putString("type", deviceType);
        mIView.startNewActivity(BBXWheelSizeSetActivity.class, bundle);
    }

    /**
     * 跳转至UI界面设置
     */
    @Override
    public void toUISettingActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceName);
        bundle.putString("mac", deviceMac);
        mIView.startNewActivity(BBXInterfaceSettingActivity.class, bundle);
    }

    /**
     * 跳转至系统设置界面
     */
    @Override
    public void toSystemSettingActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceName);
        bundle.putString("mac", deviceMac);
        mIView.startNewActivity(BBXSystemSettingActivity.class, bundle);
    }

    @Override
    public void toBBXSegmentListActivity() {
        // Passes only the serial number, so it relies on onReadSerialNumber having run.
        Bundle bundle = new Bundle();
        bundle.putString("sn", deviceSn);
        mIView.startNewActivity(BBXSegmentListActivity.class, bundle);
    }

    /**
     * 判断设备是否已绑定车
     */
    @Override
    public boolean hasDeviceBond() {
        // True only when the current serial number is set and textually equal to the stored one,
        // and the stored MAC is set and equal to deviceMac. The stored serial is compared as its
        // String.valueOf form.
        String snFromGPSDevice = String.valueOf(ShareUtil.getSnFromGPSDevice(AppApplication.getContext()));
        String mac = ShareUtil.getGpsDeviceMac(AppApplication.getContext());
        return !StringUtil.isEmpty(deviceSn) && snFromGPSDevice.equals(deviceSn) && !StringUtil.isEmpty(mac) && mac.equals(deviceMac);
    }

    /**
     * 设备断开
     */
    public void showDeviceDisConnect() {
        if (mIView == null) {
            return;
        }
        // The in-progress flag lets the view react differently to a disconnect that happens during
        // an upgrade.
        mIView.updateDeviceDisConnectStatus(isDFUProgressing);
    }

    //展示设置心率的dialog
    @Override
    public void showSettingHeartAlarmValueDialog() {
        // Refuses to open until the device value has been read, since heartAlarmValue stays at or
        // below 0 before that.
        if (heartAlarmValue <= 0) {
            mIView.showShortToast(mIView.getResString(R.string.set_bike_heart_warn_description));
            return;
        }
        final EditText editText = new EditText(mIView.getActivity());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("" + heartAlarmValue);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mIView.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder1.setTitle(mIView.getResString(R.string.set_bike_heart_warn_set)).setView(editText);
        builder1.setNegativeButton(mIView.getResString(R.string.app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder1.setPositiveButton(mIView.getResString(R.string.app_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    int value = Integer.parseInt(editText.getText().toString());
                    // Accepted range is 30 to 220 inclusive. An input outside it, or a non-number,
                    // leaves heartAlarmValue unchanged. For example, entering 250 while it is 180
                    // keeps 180, which equals the old value, so toWriteHeartAlarm writes nothing.
                    if (value > 220 || value < 30) {
                        mIView.showSnackBarLong(mIView.getResString(R.string.set_bike_heart));
                    } else {
                        heartAlarmValue = value;
                    }
                } catch (NumberFormatException e) {
                    mIView.showSnackBarLong(mIView.getResString(R.string.set_bike_heart_alert));
                }
                if (heartAlarmValue < 30 || heartAlarmValue > 220) {
                    return;
                }
                toWriteHeartAlarm();//发现设置的心率不相同的话，重新设置
            }
        }).show();
    }

    /**
     * Writes a new heart-rate alarm value to the bike computer (the device answers in
     * onWriteHeartWarnValue, which keeps or rolls back the value).
     */
    @Override
    public void writeHeartWarnValue(int newHeartWarn) {
        // Skips the 30 to 220 check done by the dialog. The device reply in onWriteHeartWarnValue
        // keeps or rolls back the value.
        heartAlarmValue = newHeartWarn;
        toWriteHeartAlarm();
    }

    /**
     * 写入设置的心率
     */
    private void toWriteHeartAlarm() {
        // Writes only when the pending value differs from the confirmed one. It requires
        // bbxConnector, since only BB18 devices carry this setting.
        if (oldHeartAlarmValue != heartAlarmValue) {
            mIView.showCustomLoadingDialog(mIView.getResString(R.string.record_detail_operate));
            bbxConnector.writeHeartWarnValue(heartAlarmValue);
        }
    }

    private void readFirmWareVersion() {
        // Uses whichever connector initBleConnector created. The answer comes back through
        // onFirmwareVersion.
        if (bb16Connector != null) {
            bb16Connector.readDeviceFirmwareVersion();
        } else if (bbxConnector != null) {
            bbxConnector.getFirmwareVersion();
        }
    }

    /**
     * 获取到firmwareVersion后执行的事件
     */
    private void onReadFirmwareVersion(String firmwareVersion) {
        // Stores the version before evaluating the segment rule, which must stay identical to the
        // one in the bind reply branch, and then asks the server to compare versions.
        DeviceBindPresenter.this.firmwareVersion = firmwareVersion;
        if (("BB18_3".equals(deviceType) && DeviceThreeUtil.compareVersion(this.firmwareVersion, "2.1.0"))
                || (DeviceThreeUtil.compareVersion(this.firmwareVersion, "1.6.2") && deviceType.startsWith("BB18"))
                || deviceType.startsWith("BB18S_3")) {
            //显示分段按钮
            mIView.showSegmentView();
        }
        checkBbsVersion(firmwareVersion);
    }

    /**
     * 检测服务端本地的bbs版本
     */
    private void checkBbsVersion(final String firmwareVersion) {
        // Sends serial number, type and device version. The reply is handled in networkCallBack on
        // bikeHandler.
        mIModel.getFirmwareVersion(deviceSn, deviceType, firmwareVersion, getUser().getToken(), simpleCallBack);
    }

    /**
     * 离开页面的具体操作
     */
    private void back() {
        //断开连接，解绑
        this.releaseConnectorAndDevice();
        // Connections are released before finishing, so the device is not left connected to a
        // screen that has closed.
        mIView.getActivity().finish();
    }

    /**
     * 销毁各种连接
     */
    private void releaseConnectorAndDevice() {
        // A BB16 connector is always cleared, while a BB18 connector is disconnected only when it
        // is connected.
        if (bb16Connector != null) {
            bb16Connector.clearConnector();
        } else if (bbxConnector != null) {
            if (isDeviceConnected()) {
                bbxConnector.disConnect();
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Pending posts and messages are removed and the handler is nulled. simpleCallBack checks
        // for null, so later network replies are dropped.
        releaseConnectorAndDevice();
        if (bikeHandler != null) {
            bikeHandler.removeCallbacksAndMessages(null);
            bikeHandler = null;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * created the presenter.
     */
    private BikeHandler bikeHandler = new BikeHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep the presenter alive. Every
     * message, whatever its "what", goes to networkCallBack.
     */
    private static final class BikeHandler extends Handler {
        private final WeakReference<DeviceBindPresenter> mPresenter;

        public BikeHandler(DeviceBindPresenter presenter) {
            mPresenter = new WeakReference<DeviceBindPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceBindPresenter presenter = mPresenter.get();
            if (presenter == null) {
                return;
            }
            presenter.networkCallBack(msg.obj);
        }
    }

}
