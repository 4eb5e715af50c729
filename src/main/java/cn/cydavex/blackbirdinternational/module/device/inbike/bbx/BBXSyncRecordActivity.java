/*
 * Syncs ride records from a saved BB18-family device over Bluetooth LE. It reads the stored device
 * details, makes sure the device is connected (scanning and rechecking every five seconds if not),
 * asks for the record count and then the record list, and keeps only new records. Those records
 * are then downloaded one at a time. Connector callbacks are posted to myHandler, which onDestroy
 * nulls, so each callback checks it first. currentSyncIndex walks canUploadRecordList. Each
 * finished download goes to parseFit, and each syncNextRecord call advances the index until
 * syncRecord runs past the end and posts a home refresh event.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.content.Context;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.base.baseActivity.BaseSyncRecordActivity;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorConnectListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorRecordListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.bean.DeviceThreeHistoryActivity;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ScheduledTaskExecutor;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BBXSyncRecordActivity extends BaseSyncRecordActivity {

    private static final String TAG = "BBXSyncRecordActivity";

    /**
     * Shared instance from BBXConnector.getInstance; it stays null when no serial is saved.
     */
    BBXConnector sdkConnector;

    /**
     * 检测连接失败重试次数
     */
    int connectCount = 0;
    private ScheduledTaskExecutor executor;

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        deviceSn = ShareUtil.getSnFromGPSDevice(AppApplication.getContext());
        deviceName = ShareUtil.getGpsDeviceName(AppApplication.getContext());
        deviceMac = ShareUtil.getGpsDeviceMac(AppApplication.getContext());
        deviceType = ShareUtil.getGpsDeviceType(AppApplication.getContext());
        // Any type starting with "BB18S" uploads as BB18S and every other type as BB18; deviceType
        // must be non-null here.
        uploadDeviceType = deviceType.startsWith("BB18S") ? "BB18S" : "BB18";

        tvTitle.setText(uploadDeviceType);
    }

    @Override
    protected void initData() {
        super.initData();
        initConnector(this);
    }

    public void initConnector(Context activity) {
        // With no saved serial the connector is never created, so checkConnect and syncRecord
        // return early on the null connector.
        if (!StringUtil.isEmpty(deviceSn)) {
            sdkConnector = BBXConnector.getInstance(getApplication());
            // Listeners are set before checkConnect because connect success and record data arrive
            // only through them.
            sdkConnector.setConnectListener(connectListener);
            sdkConnector.setRecordListener(recordListener);
            LogUtil.e(TAG, "isConnected:" + sdkConnector.isConnected(deviceMac));
            checkConnect();
        }
    }

    private void scanAndConnectDevice(String deviceName, String deviceMac) {
        // stop before start
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        BleScanRuleConfig scanRuleConfig =
            new BleScanRuleConfig.Builder().setScanTimeOut(5000).build(); // 扫描超时时间
        BleManager.getInstance().initScanRule(scanRuleConfig);

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                LogUtil.e(TAG, "onScan " + bleDevice.getName() + " " + bleDevice.getMac());
                // Devices are matched on MAC alone.
                if (bleDevice.getMac().equals(deviceMac)) {
                    LogUtil.e(TAG, "found " + bleDevice.getName() + " " + bleDevice.getMac());
                    if (myHandler == null) {
                        return;
                    }
                    // 发现目标设备时，延迟 50ms 再连接
                    myHandler.postDelayed(() -> {
                        sdkConnector.connect(deviceMac); // 连接设备
                    }, 50);

                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    // 检测连接
    private void checkConnect() {
        if (sdkConnector == null) {
            return;
        }
        // If already connected, nothing is scheduled, which also ends the recheck chain.
        if (sdkConnector.isConnected(deviceMac)) {
            LogUtil.e(TAG, "isConnected");
        } else {
            LogUtil.e(TAG, "checkConnect---" + connectCount);
            if (!StringUtil.isEmpty(deviceName) && !StringUtil.isEmpty(deviceMac)) {
                scanAndConnectDevice(deviceName, deviceMac);
                showOperateStatus(getString(R.string.device_connecting));
                // The executor is looked up by TAG, and the task is scheduled only while it has
                // not been shut down, as onDestroy does.
                executor = ScheduledTaskExecutor.getInstance(TAG);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            // executor is nulled in onDestroy, so a recheck that is already queued
                            // does nothing after teardown.
                            if (executor != null) {
                                // Trace: rechecks raise the count 1, 2, 3, 4, and each one scans
                                // again. The run that reaches 4 also falls into the block below,
                                // and so does the final scheduled run.
                                if (connectCount < 4) {
                                    connectCount++;
                                    checkConnect();
                                }
                                if (connectCount >= 4) {
                                    try {
                                        // Blocks the UI thread for 500 ms before the last
                                        // connection test.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    }
                                    if (!sdkConnector.isConnected(deviceMac)) {
                                        showOperateStatus(getString(R.string.sync_status_no_avaiable_deivce));
                                    }
                                }
                            }
                        });
                    }
                };
                if (!executor.isShutdown()) {
                    executor.scheduleTask(task, 5, TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * onDeviceConnected is the only callback here that acts; it starts the count-then-list chain
     * on the handler.
     */
    private final ConnectorConnectListener connectListener = new ConnectorConnectListener() {

        @Override
        public void onDeviceConnected() {
            LogUtil.e(TAG, "------------onDeviceConnected");
            if (myHandler == null) {
                return;
            }
            myHandler.post(() -> {
                LogUtil.e(TAG, "myHandler--- post ------------onDeviceConnected");
                // Stops scanning once connected, since a further match in onScanning would post
                // another connect.
                if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                    BleManager.getInstance().cancelScan();
                }
                showOperateStatus(getString(R.string.sync_detecting));
                getRecordNumber();
            });
        }

        @Override
        public void onFirmwareVersion(String firmwareVersion) {

        }

        @Override
        public void onDeviceDisconnected() {

        }

        @Override
        public void onReadSerialNumber(String serialNumber) {
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
        }
    };

    /**
     * 获取记录数量，在getRecordNumber执行完成后再调用getRecordList接口。
     */
    private void getRecordNumber() {
        LogUtil.e(TAG, "getRecordNumber---- ");
        sdkConnector.getRecordNumber();
    }

    /**
     * 获取运动历史列表
     */
    private boolean getDeviceRecordList() {
        // Returns false when there is no connector; the caller in onGetRecordNumber does not use
        // the result.
        if (sdkConnector != null) {
            LogUtil.e(TAG, "getRecordList---- ");
            sdkConnector.getRecordList();
            return true;
        } else {
            return false;
        }
    }

    private final ConnectorRecordListener recordListener = new ConnectorRecordListener() {
        @Override
        public void onGetRecordNumber(int number) {
            if (myHandler == null) {
                return;
            }
            myHandler.postDelayed(() -> {
                // A count of 0 or less skips the list request and reports whatever
                // canUploadRecordList currently holds.
                if (number > 0) {
                    getDeviceRecordList();
                } else {
                    getRecordListFinish();
                }
            }, 50); // 注意需要先延时后才调用。
        }

        @Override
        public void onGetRecordList(List<DeviceRecordListItem> recordListItemList) {
            LogUtil.e(TAG, "------------onGetActivityList");
            if (myHandler == null) {
                return;
            }
            // The list is sorted in descending order of time
            Collections.sort(recordListItemList, (o1, o2) -> Long.compare(o2.startTime, o1.startTime));
            // 最后一次同步记录的时间
            long lastTime = ShareUtil.getLastSyncTime(AppApplication.getContext());

            // Both lists are cleared so that a repeated list callback does not add entries twice.
            canUploadRecordList.clear();
            allRecordIds.clear();

            long currentTimeMills = DateUtils.getCurTimeMills();
            // 只处理新活动
            for (int i = 0; i < recordListItemList.size(); i++) {
                // A record is kept only if its fit time is strictly after the last sync time, its
                // size is positive and its fit time is before now. A record whose fit time equals
                // lastTime is skipped.
                if (recordListItemList.get(i).getFittime() > lastTime
                    && recordListItemList.get(i).recordSize > 0
                    //去掉未来活动
                    && recordListItemList.get(i).getFittime() < DeviceThreeUtil.getFitTime(currentTimeMills)) {

                    canUploadRecordList.add(recordListItemList.get(i));
                }
                // Every record's ID is collected, including the ones filtered out above.
                allRecordIds.add(recordListItemList.get(i).recordFileId);
            }
            getRecordListFinish();
        }

        @Override
        public void onReadRecordSingleProgress(String recordFileId, long transferredDataLength) {
            if (myHandler == null) {
                return;
            }
            myHandler.post(() -> {
                // The index must point at an existing adapter row; otherwise the progress is
                // dropped.
                if (currentSyncIndex > -1 && listAdapter.getData().size() > currentSyncIndex) {

                    DeviceThreeHistoryActivity activity = listAdapter.getItem(currentSyncIndex);
                    if (activity == null) {
                        return;
                    }
                    int tempProgress = (int) (transferredDataLength / activity.getSize() * 100);
                    // The percentage is capped at 100.
                    if (tempProgress > 100) {
                        tempProgress = 100;
                    }
                    // Progress only moves forward, so lower reports are ignored until
                    // setCurrentProgress(0) resets it after a record completes.
                    if (currentProgress < tempProgress) {
                        currentProgress = tempProgress;
                        activity.setProgress(currentProgress);
                        listAdapter.notifyItemChanged(currentSyncIndex, "");
                    }
                }
            });

        }

        @Override
        public void onReadRecordSingleComplete(String fitDataFilePath, String recordFileId) {
            if (myHandler == null) {
                return;
            }
            myHandler.post(() -> {
                if (currentSyncIndex > -1 && listAdapter.getData().size() > currentSyncIndex) {
                    DeviceThreeHistoryActivity activity = listAdapter.getData().get(currentSyncIndex);
                    activity.setProgress(100);
                    listAdapter.notifyItemChanged(currentSyncIndex, "1");
                }
                // Progress is reset before parsing so the next record's progress starts from 0.
                setCurrentProgress(0);
                parseFit(fitDataFilePath, recordFileId);
            });
        }

        @Override
        public void onDeleteRecord() {

        }

        @Override
        public void onDeleteRecordListFinished() {

        }
    };

    public void getRecordListFinish() {
        showOperateStatus(getString(R.string.sync_check_records) + canUploadRecordList.size() + getString(R.string.sync_check_records_end));
        if (canUploadRecordList.size() > 0) {
            // The list is sorted in descending order of time, here it is reversed.
            Collections.reverse(canUploadRecordList);
            // Starts the download chain at the oldest new record.
            currentSyncIndex = 0;
            syncRecord(currentSyncIndex);
        } else {
            // Empty filter result: no download starts.
            showHasNotNewActivity();
        }
    }

    /**
     * Clears the task flag, moves to the next index and tries it. When the index passes the end of
     * the list, syncRecord calls syncRecordFinish.
     */
    protected void syncNextRecord() {
        super.syncNextRecord();

        setHasTask(false);

        currentSyncIndex++;

        syncRecord(currentSyncIndex);
    }

    public void syncRecord(final int recordIndex) {
        if (sdkConnector == null) {
            setHasTask(false);
            showOperateStatus(getString(R.string.sync_service_interrupt));
            return;
        }
        if (sdkConnector.isConnected(deviceMac)) {
            // Only indexes inside canUploadRecordList download; any other index ends the sync.
            if (canUploadRecordList.size() > recordIndex && canUploadRecordList.size() > 0) {
                DeviceRecordListItem itemRecord = canUploadRecordList.get(recordIndex);

                currentLocalFitTime = itemRecord.getFittime();

                //添加一条记录到Items
                addOneRecord(itemRecord, recordIndex);
                // The row is added and marked with status 1 before the download request is sent.
                updateRecordStatus(recordIndex, 1);

                setHasTask(true);

                // After 200 ms, the record is requested into a file named from its start-time
                // text. For example, text T gives the device record directory plus
                // "sportRecord_T.fit".
                myHandler.postDelayed(() -> {
                    String time = itemRecord.getStartTimeDisplayImpact();
                    String pathFit = GibikeUtils.getRecordDevicePathFit(deviceSn) + "sportRecord_" + time + ".fit";
                    // recordFileId must be a decimal integer string, or parseInt throws.
                    sdkConnector.getOneRecord(Integer.parseInt(itemRecord.recordFileId), time, pathFit, itemRecord.recordSize);
                }, 200);
            } else {
                setHasTask(false);
                syncRecordFinish();
            }
        } else {
            setHasTask(false);
            // A dropped connection stops the chain without calling syncRecordFinish, so no home
            // event is posted.
            showOperateStatus(getString(R.string.sync_connect_dropped));
        }
    }

    private void syncRecordFinish() {
        // Resetting the flag makes each true value produce exactly one type-4 home event and one
        // completion message.
        if (notifyUpdate) { // 如果有同步记录则通知首页更新
            notifyUpdate = false;
            HomeEvent event = new HomeEvent();
            event.setType(4); // 设置类型
            event.setMessage("");
            EventBus.getDefault().post(event);

            showOperateStatus(getString(R.string.sync_record_completed));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown disconnects the device, drops pending handler posts and nulls the handler so
        // later connector callbacks return early. It then shuts the recheck executor and nulls it
        // so queued rechecks do nothing.
        if (sdkConnector != null) {
            sdkConnector.disConnect();
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
