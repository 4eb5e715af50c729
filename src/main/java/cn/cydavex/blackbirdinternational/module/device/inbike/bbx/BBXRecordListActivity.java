/*
 * Shows the ride records stored on a connected BBX device and lets the user pull one off the
 * device, then either upload it or share it. The device reply chain runs onCreate →
 * getRecordNumber → onGetRecordNumber → getRecordList → onGetRecordList, which fills the list. A
 * sync tap or a share pick stores the row in currentPosition, sets hasTask and asks the connector
 * for that record's FIT file. onReadRecordSingleComplete then branches on afterActivityFileAction:
 * for upload it converts the FIT file to an XML record (parseFit), saves it with LitePal and
 * uploads it (checkUploadRecord, toUploadRecord), or it shares the file. Every list update goes
 * through myHandler and targets the row at currentPosition.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.adapter.RecordListAdapter;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.bean.RecordItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorRecordListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.bean.DeviceThreeParseStatus;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordUploadResult;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploadListener;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.ride.helper.RequestMedalUtil;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.service.UserService;
import cn.cydavex.blackbirdinternational.service.impl.UserServiceImpl;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.ConvertFitFileToRecordFile;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.ImageSaveUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MedalUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.android.material.snackbar.Snackbar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class BBXRecordListActivity extends AppCompatActivity {

    private static final String TAG = "BBXRecordListActivity";

    /**
     * Created in onCreate on the main thread, so work posted to it runs on the UI thread; it also
     * receives the replies of the medal checks, which it hands to callBack.
     */
    private UiHandler myHandler;

    private RecordListAdapter listAdapter;
    private BBXConnector connector;
    /**
     * One Toast that is reused, so a new message replaces the text on screen instead of queuing
     * behind the old one.
     */
    Toast mToast;
    /**
     * Index of the row that the running task updates; it stays 0 until a row is picked, and each
     * use checks it against the adapter's data size.
     */
    int currentPosition;

    // 是否有正在执行的任务
    private boolean hasTask;

    private View loadingView;
    private ImageView imgLoading;
    private AnimationDrawable mAnimation;
    private View emptyView;
    private TextView tvLoadEmpty;
    private ImageView imgEmpty;

    String deviceMac;
    String deviceName;
    String deviceSN;
    private int afterActivityFileAction = 0; // 结束任务后操作,1:分享，0:上传

    private User user;
    /**
     * Set when a delete is started from this screen; onDeleteRecord ignores delete callbacks while
     * it is false.
     */
    private boolean isDelete = false;
    private RecordUploader recordUploader;
    String uploadDeviceType;
    /**
     * The record parsed from the last XML file, kept so uploadingSuccess can pass it to the medal
     * check; it is null if parsing gave nothing.
     */
    private Record uploadRecord;

    private UserService userService;
    /**
     * Makes setNeedUpdate post its home refresh event once for each instance of this screen.
     */
    private boolean isFirstUpdate = true;

    RecyclerView rvList;

    /**
     * Receives replies from the connector; each callback that touches the adapter or views posts
     * its work to myHandler, so the list is changed only on the UI thread.
     */
    private final ConnectorRecordListener recordListener = new ConnectorRecordListener() {
        @Override
        public void onGetRecordNumber(int recordNum) {
            String msg = "onGetRecordNumber " + recordNum;
            LogUtil.d(TAG, msg);

            // 获取到记录数量，且大于0，则继续获取列表
            myHandler.post(() -> {
                // A count of zero or less skips the list request and shows the empty view.
                if (recordNum > 0){
                    connector.getRecordList();
                  }else {
                    // 显示空白页面
                    showEmptyViewByHandle();
                }
            });
        }

        @Override
        public void onGetRecordList(List<DeviceRecordListItem> itemList) {
            // 更新adapter
            myHandler.post(() -> {
                // The device list replaces the rows: data is cleared before refilling, so a second
                // reply never duplicates rows.
                listAdapter.getData().clear();
                if (itemList != null && itemList.size() > 0) {
                    for (DeviceRecordListItem item : itemList){
                        RecordItem rItem = new RecordItem(item);
                        // Rows are matched to saved records by start time used as localRecordId;
                        // the same value names the FIT and XML files and is the key that
                        // uploadingSuccess and checkUploadRecord use.
                        Record r = LitePal.where("localRecordId = ?", rItem.getStartTimeDisplayImpact()).findFirst(Record.class);
                        if (r != null){
                            // A server recordId above 0 marks the row with status 4; otherwise a
                            // stored file name that still exists on disk marks status 11; a row
                            // with neither keeps its default status.
                            if (r.getRecordId() != null && r.getRecordId() > 0){
                                // 已上传
                                rItem.setStatus(4);
                            } else if (!StringUtil.isEmpty(r.getRecordFileName()) && FileUtil.checkExists(r.getRecordFileName())) {
                                // 文件已经获取过
                                rItem.setStatus(11);
                            }
                        }

                        listAdapter.addData(rItem);
                    }
                    listAdapter.notifyDataSetChanged();
                  } else {
                    showEmptyViewByHandle();
                }
            });

        }

        @Override
        public void onReadRecordSingleProgress(String startTime, long progress) {
            myHandler.post(() -> {
                // Progress arriving before a row is picked, or after the list shrank, is dropped
                // by this bounds check.
                if (currentPosition > -1 && listAdapter.getData().size() > currentPosition){
                    RecordItem item = listAdapter.getItem(currentPosition);
                    if (item == null) return;
                    // Bytes read over the file size as a percentage: 512 of 2048 gives 25.0, while
                    // 3000 of 2048 gives about 146.5 and is clamped to 100; a size of 0 gives
                    // Infinity, which the clamp also turns into 100.
                    double process = (double)progress / item.getSize() * 100;
                    if (process > 100){
                        process = 100;
                    }
                    listAdapter.updateListStatus(currentPosition, process,  1);
                }
            });
        }

        @Override
        public void onReadRecordSingleComplete(String  startTime, String fitFileName) {

            myHandler.post(() -> {
                // The row is marked 100% with status 11 before either follow-up, matching the
                // status onGetRecordList gives to records already fetched.
                listAdapter.updateListStatus(currentPosition, 100, 11);
                 // The value is set by syncRecord (0) or getActivityFitfile (1) just before the
                 // file request, so it always refers to the latest request.
                 if (afterActivityFileAction == 0) {
                    parseFit(startTime, fitFileName);
                } else if (afterActivityFileAction == 1) {
                    showShareFit(fitFileName);
                }

            });
        }

        @Override
        public void onDeleteRecord() {
              // Runs on the connector's calling thread; showDeleteRecordSuccess posts the row
              // removal to myHandler itself.
              if (isDelete){
                // 如果手动触发删除，才处理
                hasTask = false;
                isDelete = false;
                showDeleteRecordSuccess();
                showSnackBar(AppApplication.getContext().getString(R.string.record_detail_delete_success));
            }
        }

        @Override
        public void onDeleteRecordListFinished() {

        }


    };

    /**
     * Registered on the shared RecordUploader the first time toUploadRecord runs; every outcome
     * clears hasTask so the next sync or share can start.
     */
    final RecordUploadListener recordUploadlistener = new RecordUploadListener() {
        @Override
        public void uploadingBegin(String localRecordId) {
            showMessage(getString(R.string.ride_record_upload_start));
            // The row goes to status 3 with 0% while the upload runs; success sets 4, the same
            // value onGetRecordList uses for uploaded records, and failure sets 5.
            updateListStatus(0, 3);
        }

        @Override
        public void uploadingSuccess(String localRecordId, RecordUploadResult uploadResult) {
            showMessage(getString(R.string.app_upload_success));
            hasTask = false;
            updateListStatus(0, 4);

            //更改本地数据库中的recordId
            Record record = LitePal.where("localRecordId = ?", localRecordId).findFirst(Record.class);
            // Saving the server id here is what lets onGetRecordList show this record as uploaded
            // the next time the list loads.
            record.setRecordId(uploadResult.getRecordId());
            record.save();

            // 如果用户授权，上传strava
            String filePath = GibikeUtils.getRecordDevicePathFit(deviceSN) + "sportRecord_" + localRecordId + ".fit";
            // The FIT path is built from localRecordId, the same start time syncRecord used to
            // name the file, and is sent on only when a stored access token is non-empty.
            if (!ShareUtil.getAccessToken(AppApplication.getContext()).isEmpty()){
                FileUtil.uploadStrava(filePath);
            }
            // 验证勋章
            if (uploadRecord != null) {
                // Only a record parsed by checkUploadRecord in this screen is sent for the medal
                // check.
                RequestMedalUtil requestMedalUtil = new RequestMedalUtil(AppApplication.getContext(), uploadResult.getRecordId(), uploadRecord);
                requestMedalUtil.toCheckGetMedalNew();
            }
            // A medal id in the result starts updateMedal on the UI thread, which asks for both
            // medal lists.
            if(!StringUtil.isEmpty(uploadResult.getMedalId())) {
                myHandler.post(() -> updateMedal());
            }

            // Runs after the record id is saved, so listeners of the home event see the updated
            // database.
            setNeedUpdate();

        }

        @Override
        public void uploadingFailed(String localRecordId, String errorCode, String errorMessage) {
            showMessage(getString(R.string.app_upload_fail));
            hasTask = false;
            updateListStatus(0, 5);
        }

        @Override
        public void uploadingFinished(int status) {
            hasTask = false;
            LogUtil.e(TAG, "uploadingFinished");
        }
    };


    /**
     * Handles the JSON replies of the medal checks posted to myHandler; any status other than "ok"
     * or any other func is ignored, and null obj returns at once.
     */
    private void callBack(Object msgObj) {
        if (msgObj == null) {
            return;
        }
        String jsonFroUploadResult = (String) msgObj;

        String status;
        String func;
        try {
            JSONObject json = new JSONObject(jsonFroUploadResult);
            // getString throws JSONException when a key is missing, so a reply without status or
            // func ends in the catch below.
            status = json.getString("status");
            func = json.getString("func");

            if ("ok".equals(status)) {
                if ("getMyMedals".equals(func)) {
                    // Stores the check time in the "check_mymedals" preferences.
                    AppApplication.getContext().getSharedPreferences("check_mymedals", 0).edit()
                            .putLong("time",System.currentTimeMillis()).apply();

                    LogUtil.e(TAG, "Mymedals json=" + jsonFroUploadResult);
                    // The cached reply from the last check is compared with the new one; the
                    // honors found by compareMedaltoHonors are recorded as newly granted.
                    String oldNo = HttpCache.getMedalsUrlCache("myMedals");
                    LogUtil.e(TAG, "current Mymedals json = " + oldNo);

                    List<Honor> newList = MedalUtils.compareMedaltoHonors(oldNo, jsonFroUploadResult);
                    if (newList.size() > 0) {
                        ShareUtil.addGrantInfoAll(AppApplication.getContext(), newList);
                    }

                    // The new reply becomes the cache, so the next check compares against it.
                    HttpCache.saveMedalsUrlCache(jsonFroUploadResult,"myMedals");
                    // Clears the stored one-medal id, which also stops updateMedal from repeating
                    // these checks.
                    if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext()))) {
                        ShareUtil.saveOneMedalId(AppApplication.getContext(), "");
                    }

                } else if ("getMedals".equals(func)) {
                    // The full medal list only gets a timestamp and a cache entry; nothing is
                    // compared.
                    AppApplication.getContext().getSharedPreferences("check_allmedals", 0).edit()
                            .putLong("time",System.currentTimeMillis()).apply();

                    LogUtil.e(TAG, "Allmedals json=" + jsonFroUploadResult);
                    HttpCache.saveMedalsUrlCache(jsonFroUploadResult,"allMedals");
                }
            }
          }catch (JSONException e) {
            // The exception is logged only, so a broken reply leaves the caches and timestamps
            // unchanged.
            LogUtil.e(TAG, "parsing json error");
         }
    }

    /**
     * Static with a WeakReference, so queued messages do not hold the activity; messages arriving
     * after it is collected are dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference<BBXRecordListActivity> activityWeakReference;

        private UiHandler(BBXRecordListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are handed to callBack only while the activity is still referenced.
            if (activityWeakReference == null) return;

            BBXRecordListActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.callBack(msg.obj);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_three_activity_record);

        rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        // The loading and empty views are inflated once with no parent and swapped in as the
        // adapter's empty view when needed.
        loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
        tvLoadEmpty = emptyView.findViewById(R.id.tv_load_empty_tip);
        imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgLoading = loadingView.findViewById(R.id.iv_loading);
        mAnimation = (AnimationDrawable) imgLoading.getBackground();

        // The screen needs extras "name", "mac", "sn" and "type"; sn is part of each record file
        // path and type is sent with uploads.
        deviceName = getIntent().getExtras().getString("name");
        deviceMac = getIntent().getExtras().getString("mac");
        deviceSN = getIntent().getExtras().getString("sn");
        uploadDeviceType = getIntent().getExtras().getString("type");

        List<RecordItem> recordItemList = new ArrayList<>();

        listAdapter = new RecordListAdapter(recordItemList);
        rvList.setAdapter(listAdapter);

        // Both tap targets refuse to start while hasTask is set, so only one sync or share runs at
        // a time.
        listAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            RecordItem item = listAdapter.getItem(position);

            switch (view.getId()) {
                case R.id.item_record_line_content:
                    if (!hasTask) {
                        showRecordOptionDialog(position, item);
                    } else {
                        showMessage(getString(R.string.record_un_upload_processing_message));
                    }
                    break;
                case R.id.item_record_sync_btn:
                    // hasTask and currentPosition are set before the request, because every
                    // progress and result callback reads them.
                    if (!hasTask) {
                        hasTask = true;
                        this.currentPosition = position;
                        syncRecord(item);
                    } else {
                        showMessage(getString(R.string.record_un_upload_processing_message));
                    }


                    break;
                default:
                    break;
            }
        });


        // The handler must exist before the listener is set and before showLoading, as both post
        // to it.
        myHandler = new UiHandler(this);

        // Uses the shared connector; replacing its record listener routes all record replies to
        // this screen.
        connector = BBXConnector.getInstance(getApplication());
        connector.setRecordListener(recordListener);
        // Without a connection to the given MAC the screen shows a toast and closes at once.
        if (connector.isConnected(deviceMac)) {
            showLoading();
            connector.getRecordNumber();
        } else {
            showMessage(getString(R.string.device_disconnect));
            finish();
        }
    }

    /**
     * The sheet has one entry, at index 0, for sharing the FIT file; a pick made while a task runs
     * only closes the sheet.
     */
    private void showRecordOptionDialog(int position, RecordItem item) {
        new BikeBottomSheet.BottomListSheetBuilder(this)
                .addItem(getString(R.string.record_detail_share_fit))
                .setOnSheetItemClickListener((dialog, itemView, position1, tag) -> {
                    dialog.dismiss();
                    if (position1 == 0 && !hasTask) {
                        hasTask = true;
                        currentPosition = position;
                        // 分享到strava或其他平台
                        getActivityFitfile(item);
                    }
                })
                .build()
                .show();
    }

    /**
     * 获取Activity.fit文件，如果已存在，直接调用分享方法，如果不存在，从设备上获取
     */
    private void getActivityFitfile(RecordItem item) {

        if (item == null) {
            hasTask = false;
            return;
        }

        // The file name comes from the row's start time, e.g. the SN folder plus "sportRecord_" +
        // startTime + ".fit", which is also the path syncRecord writes to.
        String startTime = item.getStartTimeDisplayImpact();
        String filePath = GibikeUtils.getRecordDevicePathFit(deviceSN) + "sportRecord_" + startTime + ".fit";
        File file = new File(filePath);
        // A FIT file already on disk is shared right away and hasTask is cleared by showShareFit;
        // otherwise the file is read from the device first.
        if (file.exists()) {
            // 直接分享
            showShareFit(filePath);

        }else{
            // 从设备获取文件
            showMessage(getString(R.string.record_detail_receive));
            // Tells onReadRecordSingleComplete to share the file when it arrives instead of
            // converting and uploading it.
            afterActivityFileAction = 1;

            connector.getOneRecord( Integer.parseInt(item.getRecordFileId()), startTime, filePath, item.getSize());

        }
    }

    /**
     * 分享骑行文件
     *
     * @param filePath 文件路径
     */
    public void showShareFit(String filePath) {
        // Sharing ends the task, whether the file was read just now or was already on disk.
        hasTask = false;
        File file = new File(filePath);
        // The file is copied into the public Downloads folder and the returned Uri is what gets
        // shared.
        Uri fileUri = ImageSaveUtil.saveFileToPublicDirectory(this, file, file.getName(), "file", Environment.DIRECTORY_DOWNLOADS);
        checkFileUriExposure();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The share uses a chooser with a wildcard type and a read grant on the Uri, so any app
        // can take the file.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // 通过系统分享出去
        shareIntent.setType("*/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.record_share)));
    }

    /**
     * 加载中
     */
    protected void showLoading() {
        // Posted so it runs on the UI thread; the animated loading view shows while the list has
        // no data.
        myHandler.post(() -> {
            if (null != mAnimation) {
                mAnimation.start();
            }
            listAdapter.setEmptyView(loadingView);
        });
    }

    /**
     * 解决调用系统分享时报错
     * android.os.FileUriExposedException:android.os.FileUriExposed: file:///storage/
     */
    private void checkFileUriExposure() {
        // Sets a new VM policy built from a fresh builder.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public void onClickBack(View view) {
        // Back from the toolbar button and the hardware back key follow the same rule: while
        // hasTask is set, the user must confirm before leaving.
        if (view.getId() == R.id.img_btn_back) {
            if (isHasTask()) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity is not closed while the dialog asks.
        if (keyCode == KeyEvent.KEYCODE_BACK && isHasTask()) {
            // 禁用返回
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isHasTask() {
        return hasTask;
    }

    /**
     * 提示是否在上传中，确认后退出
     */
    private void showExitDialog() {
        // Cancel only closes the dialog; confirm closes it and finishes the activity even if a
        // task is running.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(BBXRecordListActivity.this);
        builder
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.record_upload_exit_message))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.app_confirm), 2, (dialog, index) -> {
                    dialog.dismiss();
                    finish();
                }).show();
    }

    /**
     * 显示空视图
     */
    private void showEmptyViewByHandle() {
        // A view that still has a parent cannot be attached again, so the old parent's children
        // are removed before the empty view is set on the adapter.
        ViewGroup parentView = (ViewGroup) emptyView.getParent();
        if (parentView != null) {
            parentView.removeAllViews();
        }
        imgEmpty.setImageResource(R.drawable.icon_vector_device_three_record_empty);
        tvLoadEmpty.setText(getString(R.string.device_three_record_empty));
        listAdapter.setEmptyView(emptyView);
    }

    public void showDeleteRecordSuccess() {
        myHandler.post(() -> {
            // Removes the row at currentPosition; once the list is empty, the empty view replaces
            // it.
            if (currentPosition > -1 && currentPosition < listAdapter.getData().size()){
                listAdapter.getData().remove(currentPosition);
                listAdapter.notifyItemRemoved(currentPosition);
            }
            if (listAdapter.getData().size() == 0){
                showEmptyViewByHandle();
            }
        });
    }

    /**
     * 同步数据
     * @param item
     */
    private void syncRecord(RecordItem item) {
        // 0 makes the completion callback convert and upload the file instead of sharing it.
        afterActivityFileAction = 0;

        String startTime = item.getStartTimeDisplayImpact();
        String filePath = GibikeUtils.getRecordDevicePathFit(deviceSN) + "sportRecord_" + startTime + ".fit";
        // The record file id must be a numeric string; the size passed here is the same value used
        // for the progress percentage.
        connector.getOneRecord(Integer.parseInt(item.getRecordFileId()), startTime, filePath, item.getSize());
    }

    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(rvList, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    protected void showMessage(String message) {
        // The first call creates the toast; later calls only reset its text and duration before
        // showing it again.
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private void checkUserNull() {
        // Loads the first stored user once; parseFit passes it to the converter.
        if (user == null ){
            // 首先检查user是否为null
            user = LitePal.findFirst(User.class);
        }
    }

    private void parseFit(String startTime, String fileName) {

        checkUserNull();
        // 转换成可用的xml文件，在io线程执行
        checkUserNull();

        // The FIT time comes from the start-time string, the XML file goes to the SN's XML folder,
        // and conversion runs on the io scheduler with results on the main thread.
        long fitTime = DeviceThreeUtil.getFitTime(startTime);
        String filePathI = GibikeUtils.getRecordDevicePathXml(deviceSN) + "sportRecord_" + startTime + ".xml";
        Observable<DeviceThreeParseStatus> ob = new ConvertFitFileToRecordFile().convertFitFileToRecordFileObservable(user, fileName, fitTime, filePathI, startTime, uploadDeviceType);

        Observer<DeviceThreeParseStatus> observer = new Observer<DeviceThreeParseStatus>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                parseError();
            }

            @Override
            public void onComplete() {
                LogUtil.d(TAG, "生成文件完成");
                updateListStatus(100, 2);
                checkUploadRecord(filePathI, startTime);
            }

            @Override
            public void onNext(DeviceThreeParseStatus status) {
                // hasTask is cleared at each emitted status; status 7 also shows a toast before
                // the row is updated.
                hasTask = false;
                if (status.getStatus() == 7){
                    showMessage(getString(R.string.set_bike_bb18_set_generate_record));
                }
                updateListStatus(status.getPercent(), status.getStatus());
            }
        };
        // onError leads to parseError (status 7); onComplete marks the row 100% with status 2 and
        // moves on to checkUploadRecord.
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * parseError and fileError both end the task, show a retry message and mark the row 0%, with
     * status 7 and 6.
     */
    private void parseError() {
        hasTask = false;
        showMessage(getString(R.string.record_upload_has_file_parse_error_retry));
        updateListStatus(0, 7);
    }

    private void fileError(){
        hasTask = false;
        showMessage(getString(R.string.record_upload_has_file_error_retry));
        updateListStatus(0, 6);
    }

    private void checkUploadRecord(String recordFullPath, String localRecordId) {
        // Reads the XML record just produced; null means the file gave no record and ends in
        // fileError.
        Record record = SportRecord.readRecordFromFile(recordFullPath, true);
        uploadRecord = record;
        if (record != null) {
            record.setLocalRecordId(localRecordId);
            record.setRecordFileName(recordFullPath);
            record.setPhotos("");
            record.setRecordId(0L);
            record.setFittime("" + DeviceThreeUtil.getFitTime(localRecordId));
            record.setSn(String.valueOf(deviceSN));
            record.setDeviceType(uploadDeviceType);
            // An existing database row for this start time leads to saving the parsed record; with
            // no row, a new Record is saved with the same field values.
            Record record1 = LitePal.where("localRecordId=?",localRecordId).findFirst(Record.class);
            if (record1 != null){
                record.save();
            }else{
                Record newRecord = new Record();
                newRecord.setLocalRecordId(localRecordId);
                newRecord.setRecordFileName(recordFullPath);
                newRecord.setPhotos("");
                newRecord.setRecordId(0L);
                newRecord.setFittime("" + DeviceThreeUtil.getFitTime(localRecordId));
                newRecord.setSn(String.valueOf(deviceSN));
                newRecord.setDeviceType(uploadDeviceType);
                newRecord.save();
            }
            // The parsed record, not the new database row, is uploaded, and it is kept in
            // uploadRecord for the medal check.
            toUploadRecord(record);
        } else {
            fileError();
        }
    }

    /**
     * 更新列表状态
     * 单线程，无需加锁
     * @param status
     */
    public void updateListStatus(double percent, int status) {

        // Posted to the UI thread and bounds-checked, so callers on any thread can use it; a
        // status for a row that is gone is dropped.
        myHandler.post(() -> {
            if (currentPosition > -1 && listAdapter.getData().size() > currentPosition){
                listAdapter.updateListStatus(currentPosition, percent, status);
            }

        });
    }

    private void toUploadRecord(Record record) {
        File file = new File(record.getRecordFileName());
        if (file.exists()) {
            // The uploader is a shared instance; the listener is set once, the first time this
            // screen uploads.
            if (recordUploader == null){
                recordUploader = RecordUploader.getInstance(AppApplication.getContext());
                recordUploader.setRecordUploadListener(recordUploadlistener);
            }
            // Upload happens only if the XML file still exists; it sends the local id, file path,
            // device type, SN and FIT time.
            recordUploader.doUploadRecordNetwork(
                    record.getLocalRecordId(),
                    record.getRecordFileName(),
                    uploadDeviceType,
                    deviceSN,
                    record.getFittime());
        } else {
            fileError();
        }
    }

    // 发送刷新事件
    private void setNeedUpdate() {
        // Posted only for the first refresh, as isFirstUpdate is then cleared.
        if (isFirstUpdate) {
            isFirstUpdate = false;
            // Type 4 with an empty message is the refresh event sent to the home screen.
            HomeEvent homeEvent = new HomeEvent();
            homeEvent.setType(4);
            homeEvent.setMessage("");
            EventBus.getDefault().post(homeEvent);
        }
    }

    private void updateMedal() {
        // Runs only while a one-medal id is stored; the replies reach callBack through myHandler,
        // and the getMyMedals branch clears that id.
        if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext()))) {
            checkAllMedals();
            checkMyMedals();
        }
    }

    private void checkAllMedals(){
        // The user service is made on first use and shared by both medal checks.
        if (userService == null){
            userService = new UserServiceImpl(AppApplication.getContext());
        }
        userService.checkMedals(myHandler);
    }

    /**
     * 检查已获得勋章
     */
    private void checkMyMedals(){
        // Same lazy creation as checkAllMedals, so whichever runs first creates the single
        // instance.
        if (userService == null){
            userService = new UserServiceImpl(AppApplication.getContext());
        }
        userService.checkMyMedals(myHandler);
    }


}
