/*
 * Syncs ride records from a BB16 or BB16S bike device over Bluetooth LE, using the device identity
 * saved by ShareUtil and the shared BB16Connector. If the device is not connected, it scans for
 * the saved MAC and asks the connector to connect, rechecking every 5 seconds. The connect
 * listener then requests the record list. The record listener filters out records already synced,
 * and each remaining record is fetched one at a time, with per-row progress shown and the finished
 * file passed to parseFit. After syncing, or when nothing is new, device records beyond 50 are
 * sent for deletion. Progress is kept in base-class state: canUploadRecordList, allRecordIds,
 * currentSyncIndex and myHandler.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bb16;

import android.content.Context;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.base.baseActivity.BaseSyncRecordActivity;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorConnectListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorRecordListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bb16Connector.BB16Connector;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BB16SyncRecordActivity extends BaseSyncRecordActivity {

    /**
     * Created on the first connection retry and shut down in onDestroy; a pending retry tick
     * checks it for null, so nulling it stops the retry chain.
     */
    private ScheduledTaskExecutor executor;

    private static final String TAG = BB16SyncRecordActivity.class.getSimpleName();

    /**
     * VDO清空触发上线
     */
    private final int DELETELIMIT = 50;

    /**
     * Obtained through getInstance, so it is shared; onDestroy calls clearConnector on it because
     * its listeners point back to this activity.
     */
    BB16Connector sdkConnector;

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The identity saved for the GPS device drives everything below; an empty serial number
        // later stops initConnector from setting up the connector.
        deviceSn = ShareUtil.getSnFromGPSDevice(AppApplication.getContext());
        deviceName = ShareUtil.getGpsDeviceName(AppApplication.getContext());
        deviceMac = ShareUtil.getGpsDeviceMac(AppApplication.getContext());
        deviceType = ShareUtil.getGpsDeviceType(AppApplication.getContext());
        // Any stored type starting with BB16S uploads as BB16S, and every other type uploads as
        // BB16; the upload type also becomes the screen title.
        if (deviceType.startsWith("BB16S")) {
            uploadDeviceType = "BB16S";
        } else
            uploadDeviceType = "BB16";

        tvTitle.setText(uploadDeviceType);
    }

    @Override
    protected void initData() {
        super.initData();
        initConnector(this);
    }

    public void initConnector(Context context) {
        if (!StringUtil.isEmpty(deviceSn)) {
            sdkConnector = BB16Connector.getInstance(context);
            sdkConnector.setDevice(deviceType, deviceName, deviceMac);
            sdkConnector.setConnectListener(connectListener);
            sdkConnector.setRecordListener(recordListener);
            // The result is only logged; checkConnect makes its own check and decides whether to
            // scan.
            boolean isConnected = sdkConnector.isConnected(deviceMac);
            LogUtil.e(TAG, "isConnected:" + isConnected);
            checkConnect();
        }
    }

    /**
     * Counts connection retries and is never reset here; once it reaches 4, ticks stop rescanning
     * and show the no-device status instead.
     */
    int connectCount = 0;

    /**
     * 扫描目标蓝牙并连接
     */
    private void scanAndConnectDevice(final String deviceName, final String deviceMac) {
        // A scan that is still running is cancelled first, so the new scan rule and callback take
        // effect.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        // The 5000 ms timeout matches the 5-second retry period in checkConnect, so each retry
        // starts after the previous scan has ended.
        BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(5000)
                .build();
        BleManager.getInstance().initScanRule(bleScanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(final BleDevice bleDevice) {
                LogUtil.e(TAG, "onScan " + bleDevice.getName() + " " + bleDevice.getMac());
                // The match is by exact string equality on the MAC, so the saved MAC must have the
                // same form as the scanner's.
                if (bleDevice.getMac().equals(deviceMac)) {
                    LogUtil.e(TAG, "found " + bleDevice.getName() + " " + bleDevice.getMac());

                    if (myHandler == null)
                        return;
                    // The connect call is posted 50 ms later on the main handler instead of being
                    // made from inside the scan callback; a null handler means the activity is
                    // destroyed, so nothing is posted.
                    myHandler.postDelayed(() -> {
                        sdkConnector.connect(deviceMac, deviceName);
                    }, 50);
                }
            }


            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });

    }

    /**
     * If already connected, nothing is scheduled, which ends the retry chain; otherwise it scans
     * and schedules one check 5 seconds later.
     */
    private void checkConnect() {
        if (sdkConnector == null)
            return;
        boolean isConnected = sdkConnector.isConnected(deviceMac);
        if (isConnected) {
            LogUtil.e(TAG, "isConnected");
        } else {
            LogUtil.e(TAG, "checkConnect---" + connectCount);
            // Both name and MAC are needed; if either is empty, no scan or retry happens and the
            // status stays unchanged.
            if (!(StringUtil.isEmpty(deviceName) || StringUtil.isEmpty(deviceMac))) {
                LogUtil.e(TAG, "scanAndConnectDevice---" + connectCount);
                scanAndConnectDevice(deviceName, deviceMac);
                showOperateStatus(getString(R.string.device_connecting));
                executor = ScheduledTaskExecutor.getInstance(TAG);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        BB16SyncRecordActivity.this.runOnUiThread(() -> {
                            if (executor != null) {
                                LogUtil.e(TAG, "connectCount:" + connectCount);
                                // In a tick where connectCount goes from 3 to 4, it rechecks and
                                // also falls into the block below in the same run.
                                if (connectCount < 4) {
                                    connectCount++;
                                    checkConnect();
                                }
                                if (connectCount >= 4) {
                                    try {
                                        // This 500 ms wait runs on the UI thread, just before the
                                        // final connection check.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    }
                                    boolean isConnected = sdkConnector.isConnected(deviceMac);
                                    if (!isConnected)
                                        showOperateStatus(getString(R.string.sync_status_no_avaiable_deivce));
                                }
                            }
                        });
                    }
                };
                if (!executor.isShutdown())
                    executor.scheduleTask(task, 5, TimeUnit.SECONDS);

            }
        }
    }


    private boolean getDeviceRecordList() {
        if (sdkConnector != null) {
            LogUtil.e(TAG, "getRecordList---- ");
            // The list arrives asynchronously through recordListener.onGetRecordList; the true
            // result only means the request was sent.
            sdkConnector.getRecordList();
            return true;
        }
        return false;
    }

    public void getRecordListFinish() {
        showOperateStatus(getString(R.string.sync_check_records) + canUploadRecordList.size() + getString(R.string.sync_check_records_end));
        if (canUploadRecordList.size() > 0) {
            // The incoming list is sorted newest first, so reversing it makes the sync run from
            // the oldest pending record to the newest.
            Collections.reverse(canUploadRecordList);
            currentSyncIndex = 0;
            syncRecord(currentSyncIndex);
        } else {

            showHasNotNewActivity();

            // With nothing new to sync, pruning still runs, so an over-full device is cleaned up
            // anyway.
            checkAndRemoveOversizeRecords();
        }
    }


    @Override
    protected void syncNextRecord() {
        super.syncNextRecord();
        setHasTask(false);
        // Moving past the last index makes syncRecord take its finish branch.
        currentSyncIndex++;
        syncRecord(currentSyncIndex);
    }

    public void syncRecord(int position) {

        if (sdkConnector == null) {
            setHasTask(false);
            showOperateStatus(getString(R.string.sync_service_interrupt));
            return;
        }
        if (sdkConnector.isConnected(deviceMac)) {

            // A position at or past the end of the list ends the sync, so syncRecordFinish also
            // runs when the list is empty.
            if (canUploadRecordList.size() > position && canUploadRecordList.size() > 0) {
                DeviceRecordListItem itemObj = canUploadRecordList.get(position);

                // The fit time of the record in progress is kept in the base class while the
                // record is being synced.
                currentLocalFitTime = itemObj.getFittime();

                addOneRecord(itemObj, position);
                updateRecordStatus(position, 1);
                setHasTask(true);
                if (myHandler == null)
                    return;
                // The read request waits 200 ms after the row is added and marked; progress and
                // completion come back through recordListener.
                myHandler.postDelayed(() -> {
                    sdkConnector.getOneRecord(itemObj);
                }, 200);
            } else {
                setHasTask(false);
                syncRecordFinish();
            }
        } else {
            setHasTask(false);
            // A dropped connection stops the sync at the current index without calling
            // syncRecordFinish, so no pruning happens.
            showOperateStatus(getString(R.string.sync_connect_dropped));
        }
    }

    private void syncRecordFinish() {
        // The home event with type 4 is posted at most once per sync, because the flag is cleared
        // first.
        if (notifyUpdate) {
            notifyUpdate = false;
            HomeEvent event = new HomeEvent();
            event.setType(4);
            event.setMessage("");
            EventBus.getDefault().post(event);
            showOperateStatus(getString(R.string.sync_record_completed));
        }
        checkAndRemoveOversizeRecords();
    }

    private void toDeleteRecords(List<String> deleteRecordIds) {
        sdkConnector.toDeleteActivityFitFileList(deleteRecordIds);
    }

    private void checkAndRemoveOversizeRecords() {
        int recordSize = allRecordIds.size();
        // At 50 records or fewer nothing is deleted and only the task flag is cleared.
        if (recordSize > DELETELIMIT) {

            Collections.sort(allRecordIds);
            // IDs are parsed as longs and sorted largest first, so the entries past index
            // DELETELIMIT are the numerically smallest; a non-numeric ID would throw here.
            Collections.sort(allRecordIds, (s1, s2) -> Long.compare(Long.parseLong(s2), Long.parseLong(s1)));

            // Example: 53 IDs give a count of 3, and the loop takes indexes 50 to 52, the three
            // smallest IDs.
            int deleteRecordCount = recordSize - DELETELIMIT;
            List<String> deleteRecordIds = new ArrayList<>();

            for (int i = recordSize - deleteRecordCount; i < recordSize; i++) {
                deleteRecordIds.add(allRecordIds.get(i));
            }

            LogUtil.i(TAG, "总共有" + recordSize + "条记录,需要删除" + deleteRecordCount + "条记录");
            if (deleteRecordIds.size() > 0) {
                toDeleteRecords(deleteRecordIds);
            }

        } else {
            setHasTask(false);
        }
    }


    private final ConnectorConnectListener connectListener = new ConnectorConnectListener() {

        @Override
        public void onDeviceConnected() {
            LogUtil.e(TAG, "------------onDeviceConnected");
            if (myHandler == null)
                return;
            // Connection callbacks are moved onto the main thread; a scan that is still running is
            // cancelled before the record list is requested.
            myHandler.post(() -> {
                if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                    BleManager.getInstance().cancelScan();
                }
                showOperateStatus(getString(R.string.sync_detecting));
                getDeviceRecordList();
            });
        }

        @Override
        public void onDeviceDisconnected() {
        }

        @Override
        public void onError(String errorMsg, int errorCode) {

        }

        @Override
        public void onFirmwareVersion(String firmVersion) {

        }

        @Override
        public void onReadSerialNumber(String serialNumber) {

        }
    };


    /**
     * 同步结果回调
     */
    private final ConnectorRecordListener recordListener = new ConnectorRecordListener() {
        @Override
        public void onGetRecordNumber(int recordNumber) {

        }

        // Receives the whole record list from the device, rebuilds canUploadRecordList and
        // allRecordIds from it, and hands off to getRecordListFinish.
        @Override
        public void onGetRecordList(List<DeviceRecordListItem> connectorRecordList) {
            LogUtil.e(TAG, "------------onGetActivityList");

            // Sorting on startTime in descending order puts the newest record first.
            Collections.sort(connectorRecordList, (t1, t2) -> Long.compare(t2.startTime, t1.startTime));
            long lastSyncTime = ShareUtil.getLastSyncTime(AppApplication.getContext());
            canUploadRecordList.clear();
            allRecordIds.clear();
            long curTimeMills = DateUtils.getCurTimeMills();

            for (int i = 0; i < connectorRecordList.size(); i++) {
                // A record is kept only if its fit time is after the last sync time, it has a
                // positive size, and its fit time is before the current time as converted by
                // DeviceThreeUtil.getFitTime. Every ID is still collected for pruning.
                if (connectorRecordList.get(i).getFittime() > lastSyncTime && connectorRecordList.get(i).recordSize > 0 && connectorRecordList.get(i).getFittime() < DeviceThreeUtil.getFitTime(curTimeMills)) {
                    canUploadRecordList.add(connectorRecordList.get(i));
                }
                allRecordIds.add(connectorRecordList.get(i).recordFileId);
            }
            getRecordListFinish();
        }

        @Override
        public void onReadRecordSingleProgress(String filePath, long fileLength) {
            if (myHandler == null)
                return;
            myHandler.post(() -> {
                // Progress is applied only while currentSyncIndex points at an existing adapter
                // row.
                if (currentSyncIndex > -1 && listAdapter.getData().size() > currentSyncIndex) {
                    DeviceThreeHistoryActivity bb16LActivity = listAdapter.getItem(currentSyncIndex);
                    if (bb16LActivity == null) return;
                    // The value is capped at 100 and only stored when it is higher than the
                    // activity's currentProgress, so the row's progress never moves backward
                    // within one record.
                    int currentProgress = (int) (fileLength / bb16LActivity.getSize() * 100.0);
                    if (currentProgress > 100) currentProgress = 100;
                    if (BB16SyncRecordActivity.this.currentProgress < currentProgress) {
                        BB16SyncRecordActivity.this.currentProgress = currentProgress;
                        bb16LActivity.setProgress(currentProgress);
                        listAdapter.notifyItemChanged(currentSyncIndex, "");
                    }
                }
            });
        }

        @Override
        public void onReadRecordSingleComplete(String fileId, String fileByte) {
            if (myHandler == null)
                return;
            myHandler.post(() -> {
                if (currentSyncIndex > -1 && listAdapter.getData().size() > currentSyncIndex) {
                    // The row is set to 100 even if the last progress update was lower, and the
                    // activity's currentProgress is reset so the next record's updates start from
                    // 0.
                    listAdapter.getData().get(currentSyncIndex).setProgress(100);
                    listAdapter.notifyItemChanged(currentSyncIndex, "1");
                }
                setCurrentProgress(0);
                // parseFit receives the file ID and content of the record that has just finished.
                parseFit(fileId, fileByte);
            });
        }

        @Override
        public void onDeleteRecord() {
        }

        @Override
        public void onDeleteRecordListFinished() {
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector is a shared instance, so it is cleared to drop this activity's listeners.
        if (sdkConnector != null) {
            sdkConnector.clearConnector();
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            // Nulling the handler makes the null checks in the scan and connector callbacks skip
            // posting after destruction.
            myHandler = null;
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            // shutdownNow stops the pending retry, and nulling the field makes any tick that is
            // already queued do nothing.
            executor = null;
        }

    }

}
