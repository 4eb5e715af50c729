/*
 * Shows the ride records held on a connected device and lets the user sync, share or delete each
 * one. Rows come from the connector's record list, and each row's status is taken from the local
 * LitePal database. Syncing reads the record's FIT file through the connector, converts it to an
 * XML record file on an RxJava io thread, saves a Record and uploads it with RecordUploader. A
 * successful upload stores the server id, starts medal checks and notifies the home screen. The
 * fields hasTask, currentPosition and afterActivityFileAction are shared by every step: they allow
 * one device operation at a time, name the row that receives progress, and choose what happens
 * once a file has been read.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bb16;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.adapter.RecordListAdapter;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.bean.RecordItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorRecordListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bb16Connector.BB16Connector;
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
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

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

public class BB16RecordListActivity extends BaseCompatActivity {

    private static final String TAG = BB16RecordListActivity.class.getSimpleName();

    /**
     * The loading and empty views are inflated without a parent, so the adapter can swap them in
     * as its empty view.
     */
    RecyclerView rvList;
    private View loadingView, emptyView;
    private TextView tvLoadEmpty;
    private ImageView imgLoading, imgEmpty;
    private AnimationDrawable mAnimation;

    /**
     * These are filled from the intent extras "name", "mac", "sn" and "type". deviceSN builds
     * every FIT and XML path, and uploadDeviceType goes to both the conversion and the upload.
     */
    String deviceName;
    String deviceMac;
    String deviceSN;
    String uploadDeviceType;
    /**
     * This is a shared instance obtained with getInstance. initView installs this activity's
     * recordListener on it, so the device callbacks arrive here.
     */
    private BB16Connector connector;
    private RecordUploader recordUploader;
    private RecordListAdapter listAdapter;
    private List<Record> recordList;

    /**
     * 是否有正在进行的任务
     */
    private boolean hasTask;
    /**
     * Created on the main thread in initView, so runnables posted from connector and uploader
     * callbacks run on the UI thread. Its handleMessage passes medal-check responses to callBack.
     */
    private UiHandler myHandler;
    /**
     * Index of the row that receives progress and status updates. It is set when a sync, share or
     * delete starts, and every use first checks it against the adapter's current size.
     */
    int currentPosition;
    /**
     * One Toast is kept and reused, so a new message replaces the one on screen instead of queuing
     * behind it.
     */
    Toast mToast;
    private UserService userService;
    /**
     * 是否是第一次刷新:当有数据刷新之后需要通知主页刷新数据
     */
    private boolean isFirstUpdate = true;

    /**
     * Loaded lazily from LitePal before a FIT conversion, which needs the user.
     */
    private User user;
    /**
     * Holds the Record parsed from the XML file in checkUploadRecord. uploadingSuccess passes it
     * to the medal request.
     */
    private Record uploadRecord;


    @Override
    protected int getLayoutId() {
        return R.layout.device_three_activity_record;
    }


    /**
     * Calling getExtras() directly means the launching intent must carry extras. The record list
     * is only requested when the connector reports this MAC as connected; otherwise the activity
     * shows a message and closes at once.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
        tvLoadEmpty = emptyView.findViewById(R.id.tv_load_empty_tip);
        imgEmpty = emptyView.findViewById(R.id.img_empty);

        imgLoading = loadingView.findViewById(R.id.iv_loading);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        mAnimation = (AnimationDrawable) imgLoading.getBackground();
        deviceName = getIntent().getExtras().getString("name");
        deviceMac = getIntent().getExtras().getString("mac");
        deviceSN = getIntent().getExtras().getString("sn");
        uploadDeviceType = getIntent().getExtras().getString("type");

        // The adapter starts empty; onGetRecordList fills the rows once the device answers.
        List<RecordItem> recordItemList = new ArrayList<>();


        listAdapter = new RecordListAdapter(recordItemList);
        rvList.setAdapter(listAdapter);
        // The hasTask check allows only one device operation at a time. For a sync, hasTask and
        // currentPosition are set before the request so the progress callbacks update the right
        // row.
        listAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            RecordItem recordItem = listAdapter.getItem(i);
            switch (view.getId()) {
                case R.id.item_record_line_content:
                    if (!hasTask)
                        showRecordOptionDialog(i, recordItem);
                    else
                        showMessage(getString(R.string.record_un_upload_processing_message));
                    break;
                case R.id.item_record_sync_btn:
                    if (!hasTask) {
                        hasTask = true;
                        currentPosition = i;
                        syncRecord(recordItem);
                    } else
                        showMessage(getString(R.string.record_un_upload_processing_message));
                    break;
            }
        });
        // The handler must exist before the listener is installed and the list is requested,
        // because every callback posts to it.
        myHandler = new UiHandler(this);
        connector = BB16Connector.getInstance(getApplication());
        connector.setRecordListener(recordListener);
        if (connector.isConnected(deviceMac)) {
            showLoading();
            connector.getRecordList();
        } else {
            showMessage(getString(R.string.device_disconnect));
            finish();
        }


    }

    /**
     * Item 0 shares the FIT file and item 1 asks before deleting. If a task started while the
     * sheet was open, a share tap is silently ignored.
     */
    private void showRecordOptionDialog(int position, RecordItem recordItem) {
        BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(BB16RecordListActivity.this);
        builder.addItem(getString(R.string.record_detail_share_fit))
                .addItem(getString(R.string.record_detail_delete_record))
                .setOnSheetItemClickListener((dialog, itemView, itemIndex, itemText) -> {
                    dialog.dismiss();
                    if (itemIndex == 0) {
                        if (!hasTask) {
                            hasTask = true;
                            currentPosition = position;
                            getActivityFitfile(recordItem);
                        }
                    } else if (itemIndex == 1) {
                        deleteRecordConfirm(position, recordItem);
                    }
                })
                .build()
                .show();
    }

    /**
     * The cached FIT path is the device FIT directory plus "sportRecord_" + id + ".fit"; for id
     * 123 it ends in sportRecord_123.fit. A cached file is shared at once. Otherwise
     * afterActivityFileAction is set to 1 before the request, so the completion callback shares
     * the file instead of converting it. A null item just releases hasTask.
     */
    private void getActivityFitfile(RecordItem recordItem) {
        if (recordItem == null) {
            hasTask = false;
            return;
        }
        String fileName = recordItem.getRecordFileId();

        String path = GibikeUtils.getRecordDevicePathFit(deviceSN) + "sportRecord_" + fileName + ".fit";
        File file = new File(path);
        if (file.exists()) {
            showShareFit(path);
        } else {
            showMessage(getString(R.string.record_detail_receive));
            afterActivityFileAction = 1;
            connector.getOneRecord(recordItem.getDeviceRecordListItem());
        }
    }

    private void deleteRecordConfirm(int position, RecordItem recordItem) {
        QMUIDialog.MessageDialogBuilder messageBuilder = new QMUIDialog.MessageDialogBuilder(BB16RecordListActivity.this);
        messageBuilder.setTitle(getString(R.string.app_tip));
        messageBuilder.setMessage(getString(R.string.record_detail_delete_message));
        messageBuilder.addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss());
        // Only the confirm action marks a task and records the row; cancel leaves all state
        // unchanged.
        messageBuilder.addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
            dialog.dismiss();
            hasTask = true;
            currentPosition = position;
            this.onDeleteClick(recordItem);
        });
        messageBuilder.show();
    }

    /**
     * Receives msg.obj from UiHandler, which must be a JSON String with "status" and "func" keys.
     * Only status "ok" is handled. A missing key throws a JSONException, which is logged and
     * ignored.
     */
    private void callBack(Object message) {
        if (message == null) return;
        String json = (String) message;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if ("ok".equals(status)) {
                if ("getMyMedals".equals(func)) {
                    // The current time is stored under "time" in its own preferences file, one for
                    // my-medals and one for all-medals checks.
                    SharedPreferences check_mymedals = AppApplication.getContext().getSharedPreferences("check_mymedals", Context.MODE_PRIVATE);
                    check_mymedals.edit().putLong("time", System.currentTimeMillis()).apply();
                    LogUtil.e(TAG, "Mymedals json=" + json);
                    String mymedalsJson = HttpCache.getMedalsUrlCache("myMedals");
                    LogUtil.e(TAG, "current Mymedals json = " + mymedalsJson);
                    // Compares the cached my-medals JSON with the new response to find newly
                    // granted honors. It must run before the save below overwrites the cache, or
                    // both sides would be identical.
                    List<Honor> honors = MedalUtils.compareMedaltoHonors(mymedalsJson, json);
                    if (honors.size() > 0) {
                        ShareUtil.addGrantInfoAll(AppApplication.getContext(), honors);
                    }
                    HttpCache.saveMedalsUrlCache(json, "myMedals");
                    // Clearing the stored one-medal id stops updateMedal from starting these
                    // checks again.
                    if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext())))
                        ShareUtil.saveOneMedalId(AppApplication.getContext(), "");
                } else if ("getMedals".equals(func)) {
                    SharedPreferences check_allmedals = AppApplication.getContext().getSharedPreferences("check_allmedals", Context.MODE_PRIVATE);
                    check_allmedals.edit().putLong("time", System.currentTimeMillis()).apply();
                    LogUtil.e(TAG, "Allmedals json=" + json);
                    HttpCache.saveMedalsUrlCache(json, "allMedals");
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parsing json error");
        }
    }


    /**
     * Any UI work in these callbacks is posted to myHandler, so adapter changes happen on the UI
     * thread.
     */
    private final ConnectorRecordListener recordListener = new ConnectorRecordListener() {

        @Override
        public void onGetRecordNumber(int number) {
        }

        @Override
        public void onGetRecordList(List<DeviceRecordListItem> recordList) {
            // The list is rebuilt from scratch. Each device item becomes a RecordItem, and its
            // local Record is looked up by localRecordId to restore its status.
            myHandler.post(() -> {
                listAdapter.getData().clear();
                if (recordList != null && recordList.size() > 0) {
                    for (DeviceRecordListItem recordItem : recordList) {
                        RecordItem item = new RecordItem(recordItem);
                        Record record = LitePal.where("localRecordId = ?", item.getRecordFileId()).findFirst(Record.class);
                        // 根据localRecordId 查询是否上传
                        if (record != null) {
                            // A server recordId above zero is saved only by uploadingSuccess, so
                            // such rows get status 4, the same status an upload success sets.
                            if (record.getRecordId() != null && record.getRecordId() > 0l) {
                                item.setStatus(4);
                            } else if (!StringUtil.isEmpty(record.getRecordFileName()) && FileUtil.checkExists(record.getRecordFileName())) {
                                // 根据录包名查询是否生成录包
                                item.setStatus(11);
                            }
                        }
                        listAdapter.addData(item);
                    }
                    // Notifies the adapter once, after all rows have been added.
                    listAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty list from the device shows the empty view.
                    showEmptyViewByHandle();
                }
            });
        }

        @Override
        public void onReadRecordSingleProgress(String localRecordId, long currentSize) {
            myHandler.post(() -> {
                // localRecordId is not used; the row comes from currentPosition. The percent is
                // currentSize / item size × 100, so 30720 of 61440 bytes gives 50.0. Values above
                // 100 are clamped to 100.
                if (currentPosition > -1 && listAdapter.getData().size() > currentPosition) {
                    RecordItem item = listAdapter.getItem(currentPosition);
                    if(item==null) return;
                    double l = (double) currentSize / (double) item.getSize();
                    double percent = l * 100;
                    if (percent > 100d) {
                        percent = 100d;
                    }
                    listAdapter.updateListStatus(currentPosition, percent, 1);
                }
            });

        }

        @Override
        public void onReadRecordSingleComplete(String localRecordId, String filePath) {
            myHandler.post(() -> {
                // The row is marked complete (100, status 11). afterActivityFileAction then
                // decides the next step: 0, set by syncRecord, converts and uploads; 1, set by
                // getActivityFitfile, shares the file.
                listAdapter.updateListStatus(currentPosition, 100d, 11);
                if(afterActivityFileAction == 0){
                    parseFit(localRecordId, filePath);
                }else if(afterActivityFileAction == 1){
                    showShareFit(filePath);
                }
            });
        }

        @Override
        public void onDeleteRecordListFinished() {

        }

        @Override
        public void onDeleteRecord() {
            // The isDelete flag makes only a delete started by onDeleteClick remove a row; both
            // flags are reset before the row is removed.
            if(isDelete) {
                hasTask = false;
                isDelete = false;
                showDeleteRecordSuccess();
                showSnackBar(AppApplication.getContext().getString(R.string.record_detail_delete_success));
            }
        }
    };

    /**
     * Must be set before connector.getOneRecord, because onReadRecordSingleComplete reads it when
     * the file arrives.
     */
    private int afterActivityFileAction = 0; // 生成文件后的行为

    /**
     * Starts the loading animation and shows loadingView as the adapter's empty view until
     * onGetRecordList replaces the data.
     */
    protected void showLoading() {
        myHandler.post(() -> {
            if (mAnimation != null) {
                mAnimation.start();
            }
            listAdapter.setEmptyView(loadingView);
        });
    }

    private boolean isDelete = false;

    /**
     * isDelete is set before the request so onDeleteRecord accepts the device's answer.
     */
    public void onDeleteClick(RecordItem recordItem) {
        isDelete = true;
        connector.toDeleteActivityFitFile(recordItem.getRecordFileId());
    }

    /**
     * Expects a full file path. The file is copied into the public Downloads directory and the
     * returned Uri is offered through an ACTION_SEND chooser with read permission. hasTask is
     * released as soon as the chooser opens, not when sharing ends.
     */
    public void showShareFit(final String fileName) {
        File shareFileUrl = new File(fileName);

        Uri shareURI = ImageSaveUtil.saveFileToPublicDirectory(this, shareFileUrl, shareFileUrl.getName(), "file", Environment.DIRECTORY_DOWNLOADS);
        checkFileUriExposure();
        LogUtil.e(TAG, "shareURI:" + shareURI);
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareURI);
        shareIntent.setType("*/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.record_share)));
        hasTask = false;
    }

    private void checkFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Reacts only to img_btn_back; while a task is running it asks for confirmation before
     * closing.
     */
    public void onClickBack(View view) {
        if (view.getId() == R.id.img_btn_back) {
            if (isHasTask()) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * hardware back button: ask before leaving while a task is running
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open while the exit dialog
        // is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && isHasTask()) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isHasTask() {
        return hasTask;
    }

    /**
     * dialog of exit record list
     */
    private void showExitDialog() {
        QMUIDialog.MessageDialogBuilder messageBuilder = new QMUIDialog.MessageDialogBuilder(BB16RecordListActivity.this);
        messageBuilder.setTitle(getString(R.string.app_tip));
        messageBuilder.setMessage(getString(R.string.record_upload_exit_message));
        messageBuilder.addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss());
        messageBuilder.addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
            dialog.dismiss();
            finish();
        });
        messageBuilder.show();
    }


    /**
     * A view that already has a parent cannot be added to another one, so emptyView is first
     * detached by clearing its old parent. The view can then be handed to the adapter again.
     */
    private void showEmptyViewByHandle() {
        ViewGroup viewGroup = (ViewGroup) emptyView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        imgEmpty.setImageResource(R.drawable.icon_vector_device_three_record_empty);
        tvLoadEmpty.setText(getString(R.string.device_three_record_empty));
        listAdapter.setEmptyView(emptyView);
    }

    /**
     * The row at currentPosition is removed only if it is still in range. Removing the last row
     * switches the list to the empty view.
     */
    public void showDeleteRecordSuccess() {
        myHandler.post(() -> {
            if (currentPosition > -1 && currentPosition < listAdapter.getData().size()) {
                listAdapter.getData().remove(currentPosition);
                listAdapter.notifyItemRemoved(currentPosition);
            }
            if (listAdapter.getData().size() == 0) {
                showEmptyViewByHandle();
            }
        });
    }

    private void syncRecord(RecordItem recordItem) {
        // Resetting the action to 0 before the request makes completion convert and upload, even
        // if an earlier share left it at 1.
        afterActivityFileAction = 0;
        connector.getOneRecord(recordItem.getDeviceRecordListItem());
    }

    public void showSnackBar(String value) {
        Snackbar.make(rvList, value, Snackbar.LENGTH_LONG).show();
    }

    protected void showMessage(String message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);

        }
        mToast.show();
    }

    /**
     * Status codes set on the current row: 3 when an upload begins, 4 on success, 5 on failure.
     * Each path except begin releases hasTask.
     */
    final RecordUploadListener recordUploadlistener = new RecordUploadListener() {

        @Override
        public void uploadingBegin(String localRecordId) {
            showMessage(getString(R.string.ride_record_upload_start));  //开始上传
            updateListStatus(0d, 3);
        }

        @Override
        public void uploadingSuccess(String localRecordId, RecordUploadResult uploadResult) {
            showMessage(getString(R.string.ride_record_upload_success));
            hasTask = false;
            updateListStatus(0d, 4);

            // Looks up the Record saved in checkUploadRecord and stores the server id. That id is
            // what makes onGetRecordList show this record as uploaded on later loads.
            Record recordDb = LitePal.where("localRecordId = ?", localRecordId).findFirst(Record.class);
            recordDb.setRecordId(uploadResult.getRecordId());
            recordDb.save();
            // Same FIT path pattern as getActivityFitfile. It is passed to FileUtil.uploadStrava
            // only when a non-empty access token is stored.
            String fileName = GibikeUtils.getRecordDevicePathFit(deviceSN) + "sportRecord_" + localRecordId + ".fit";
            if (!ShareUtil.getAccessToken(AppApplication.getContext()).isEmpty()) {
                FileUtil.uploadStrava(fileName);
            }
            if (uploadRecord != null)
                new RequestMedalUtil(AppApplication.getContext(), uploadResult.getRecordId(), uploadRecord).toCheckGetMedalNew();

            // A medal id in the result triggers updateMedal on the UI thread.
            if (!StringUtil.isEmpty(uploadResult.getMedalId()))
                myHandler.post(BB16RecordListActivity.this::updateMedal);
            // Notifies the home screen, at most once per activity instance.
            setNeedUpdate();
        }

        @Override
        public void uploadingFailed(String localRecordId, String errorCode, String errorMessage) {
            showMessage(getString(R.string.app_upload_fail));
            hasTask = false;
            updateListStatus(0d, 5);
        }

        @Override
        public void uploadingFinished(int uploadingCount) {
            hasTask = false;
            LogUtil.e(TAG, "uploadingFinished");
        }
    };

    private void uploadLocalRecord() {
        if (recordUploader == null) {
            recordUploader = RecordUploader.getInstance(AppApplication.getContext());
            recordUploader.setRecordUploadListener(recordUploadlistener);
        }
        if (NetUtil.isConnectInternet(AppApplication.getContext()) && recordUploader.checkUploadRecord() > 0) {
            recordUploader.startAutoUploadingRecord();
        }
    }

    /**
     * Generate files and upload
     *
     */
    private void parseFit(final String localRecordId, String fitFile) {

        checkUserNull();

        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        // The fit time is derived from localRecordId and later saved on the Record as well.
        long fitTime = DeviceThreeUtil.getFitTime(localRecordId);
        final String xmlFile = GibikeUtils.getRecordDevicePathXml(deviceSN) + "sportRecord_" + localRecordId + ".xml";

        // The conversion writes the XML record file and emits DeviceThreeParseStatus values.
        // onNext relays their percent and status to the row, onError marks it with 7, and
        // onComplete marks it 2 and starts the upload.
        Observable<DeviceThreeParseStatus> observable =
                new ConvertFitFileToRecordFile().convertFitFileToRecordFileObservable(user, fitFile, fitTime, xmlFile, localRecordId, uploadDeviceType);

        Observer<DeviceThreeParseStatus> observer = new Observer<DeviceThreeParseStatus>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(DeviceThreeParseStatus stereotypeUpload) {
                updateListStatus(stereotypeUpload.getPercent(), stereotypeUpload.getStatus());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                parseError();
            }

            @Override
            public void onComplete() {
                LogUtil.d(TAG, "生成文件完成");
                updateListStatus(100d, 2);
                checkUploadRecord(xmlFile, localRecordId, localRecordId);
            }
        };
        // The conversion runs on the io scheduler, off the main thread. Results are observed on
        // the main thread, where the observer touches UI state.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void checkUserNull() {
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
    }

    /**
     * Parse failure releases hasTask and marks the row with status 7; fileError below does the
     * same with 6 when the XML file is missing or unreadable.
     */
    private void parseError() {
        hasTask = false;
        showMessage(getString(R.string.record_upload_has_file_parse_error_retry));
        updateListStatus(0d, 7);
    }

    private void fileError() {
        hasTask = false;
        showMessage(getString(R.string.record_upload_has_file_error_retry));
        updateListStatus(0d, 6);
    }

    /**
     * Check whether to upload records
     */
    private void checkUploadRecord(String xmlPath, String localRecordId, String localRecordId1) {
        // Reads the generated XML into a Record and fills in the local id, file name, fit time,
        // serial and device type. A recordId of 0 marks it as not yet uploaded. Saving it lets
        // uploadingSuccess and onGetRecordList find it by localRecordId. If the file cannot be
        // read, fileError is called instead.
        uploadRecord = SportRecord.readRecordFromFile(xmlPath, true);
        if (uploadRecord != null) {
            uploadRecord.setLocalRecordId(localRecordId);
            uploadRecord.setRecordFileName(xmlPath);
            uploadRecord.setPhotos("");
            uploadRecord.setRecordId(0l);
            uploadRecord.setFittime(DeviceThreeUtil.getFitTime(localRecordId)+"");
            uploadRecord.setSn(deviceSN + "");
            uploadRecord.setDeviceType(uploadDeviceType);
            uploadRecord.save();
            toUploadRecord(uploadRecord);
        } else {
            fileError();
        }
    }

    /**
     * Updates are posted and bounds-checked, so a row that was removed or a list that was reloaded
     * in the meantime is skipped instead of indexed out of range.
     */
    public void updateListStatus(double percent, int status) {
        myHandler.post(() -> {
            if (currentPosition > -1 && listAdapter.getData().size() > currentPosition) {
                listAdapter.updateListStatus(currentPosition, percent, status);
            }
        });
    }

    /**
     * The XML file must still exist before uploading. The uploader is created lazily and gets this
     * activity's listener the first time it is needed.
     */
    private void toUploadRecord(Record bindData) {
        if (new File(bindData.getRecordFileName()).exists()) {
            if (recordUploader == null) {
                recordUploader = RecordUploader.getInstance(AppApplication.getContext());
                recordUploader.setRecordUploadListener(recordUploadlistener);
            }
            recordUploader.doUploadRecordNetwork(bindData.getLocalRecordId(), bindData.getRecordFileName(), uploadDeviceType, deviceSN, bindData.getFittime());

        } else {
            fileError();
        }
    }

    /**
     * isFirstUpdate lets only the first successful upload post HomeEvent type 4; later uploads in
     * the same activity post nothing.
     */
    private void setNeedUpdate() {
        if (isFirstUpdate) {
            isFirstUpdate = false;
            HomeEvent event = new HomeEvent();
            event.setType(4);
            event.setMessage("");
            EventBus.getDefault().post(event);
        }


    }

    /**
     * Runs both checks only while a one-medal id is stored. Their responses come back through
     * myHandler into callBack, which clears that id.
     */
    private void updateMedal() {
        if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext()))) {
            checkAllMedals();
            checkMyMedals();
        }
    }

    /**
     * The user service is created lazily and shared by both medal checks.
     */
    private void checkAllMedals() {
        if (userService == null) {
            userService = new UserServiceImpl(AppApplication.getContext());
        }
        userService.checkMedals(myHandler);
    }

    private void checkMyMedals() {
        if (userService == null) {
            userService = new UserServiceImpl(AppApplication.getContext());
        }
        userService.checkMyMedals(myHandler);
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a closed activity
     * alive. Messages that arrive after it has been collected are dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference<BB16RecordListActivity> activityWeakReference;

        private UiHandler(BB16RecordListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference == null) {
                return;
            }
            BB16RecordListActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.callBack(msg.obj);
            }
        }
    }
}
