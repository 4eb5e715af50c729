/*
 * Runs the record sync screen for a device. For each record the caller gives it, it turns a FIT
 * file into a record XML file, saves it as a Record and uploads it, and it keeps that record's
 * list row showing its status and progress. A subclass drives the order: it sets currentSyncIndex
 * and calls parseFit. The parse observer then calls checkUploadRecord, which calls toUploadRecord.
 * The upload listener ends with syncNextRecord, and every failure path also ends there. Before
 * each advance, setMaxFitTime moves maxSyncTime forward and stores it as the last sync time. All
 * list changes are posted through MyHandler, and medal responses come back on that handler to
 * callBack, which caches them.
 */
package cn.cydavex.blackbirdinternational.module.device.base.baseActivity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.adapter.DeviceThreeSyncRecordListAdapter;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.bean.DeviceThreeHistoryActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.bean.DeviceThreeParseStatus;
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
import cn.cydavex.blackbirdinternational.ui.custom.MyDividerItemDecoration;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.ConvertFitFileToRecordFile;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MedalUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class BaseSyncRecordActivity extends BaseActivity {

    /**
     * Device identity for the current sync; deviceSn also names the folder where the converted XML
     * files go.
     */
    protected String deviceSn;
    protected String deviceMac;
    protected String deviceName;
    protected String deviceType;
    /**
     * Device type string passed to the FIT converter and the uploader, and stored on each Record.
     */
    protected String uploadDeviceType;

    @BindView(R.id.tv_device_status)
    protected TextView tvDeviceStatus;

    /**
     * Frame animation taken from the loading view's background; showLoading starts it.
     */
    protected AnimationDrawable mAnimation;

    protected ImageView imgLoading;

    protected View errorView;

    protected AppCompatImageView imgErrorView;

    protected TextView tvErrorView;

    protected ImageView imgEmpty;

    protected TextView tvLoadEmpty;

    protected View loadingView;

    protected View emptyView;

    @BindView(R.id.tv_title)
    protected TextView tvTitle;

    @BindView(R.id.rv_list)
    protected RecyclerView rvList;

    protected DeviceThreeSyncRecordListAdapter listAdapter;

    /**
     * Created empty in initView.
     */
    protected List<DeviceRecordListItem> canUploadRecordList;

    protected int connectCount = 0;

    protected List<String> allRecordIds;
    /**
     * Created in initParam; every UI update and the medal service callbacks go through it.
     */
    protected MyHandler myHandler;
    /**
     * Highest FIT time synced so far; setMaxFitTime raises it and saves it as the last sync time.
     */
    protected long maxSyncTime = 0;
    /**
     * List position of the row being processed; every status, progress and upload update in the
     * sync chain targets this index.
     */
    protected int currentSyncIndex = 0;
    /**
     * Highest whole percent shown for the current row; setMaxFitTime resets it to 0 so the next
     * record starts again.
     */
    protected int currentProgress = 0;
    /**
     * Time of the FIT file being synced; setMaxFitTime compares it with maxSyncTime, and this
     * class never assigns it.
     */
    protected long currentLocalFitTime;
    protected boolean notifyUpdate = true;

    /**
     * Times of the last back-key press and back-button press, used for the two-press exit within
     * 2000 ms.
     */
    private long keyBackTime = 0;
    private long closeTime = 0;
    private boolean hasTask;
    /**
     * Last record read in checkUploadRecord; on upload success it is passed to RequestMedalUtil.
     */
    private Record uploadRecord;
    /**
     * Created on first upload with recordUploadListener attached, then reused.
     */
    private RecordUploader recordUploader;
    private UserService userService;
    private static final String TAG = BaseSyncRecordActivity.class.getSimpleName();

    /**
     * Handles medal responses: parses JSON that must have "status" and "func", and acts only when
     * status is "ok". A missing key throws JSONException, which is logged and otherwise ignored;
     * null input returns at once.
     */
    protected void callBack(Object msg) {
        if (null == msg) {
            return;
        }
        String response = (String) msg;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if ("ok".equals(status)) {
                if ("getMyMedals".equals(func)) {
                    AppApplication.getContext().getSharedPreferences("check_mymedals", 0).edit().putLong("time",
                        System.currentTimeMillis()).apply();
                    LogUtil.e(TAG, "Mymedals json=" + response);
                    String myMedals = HttpCache.getMedalsUrlCache("myMedals");
                    LogUtil.e(TAG, "current Mymedals json = " + myMedals);
                    // Compares the cached "myMedals" response with the new one to find medals to
                    // record.
                    List<Honor> myMedalsList = MedalUtils.compareMedaltoHonors(myMedals, response);
                    if (myMedalsList.size() > 0) {
                        ShareUtil.addGrantInfoAll(AppApplication.getContext(), myMedalsList);
                    }
                    // The cache is replaced only after the comparison, so the next response is
                    // measured against this one.
                    HttpCache.saveMedalsUrlCache(response, "myMedals");
                    // Clears the single medal id that updateMedal checks, so the refresh is not
                    // requested again.
                    if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext()))) {
                        ShareUtil.saveOneMedalId(AppApplication.getContext(), "");
                    }
                } else if ("getMedals".equals(func)) {
                    AppApplication.getContext().getSharedPreferences("check_allmedals", 0).edit().putLong("time", System
                        .currentTimeMillis()).apply();
                    LogUtil.e(TAG, "Allmedals json=" + response);
                    HttpCache.saveMedalsUrlCache(response, "allMedals");
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parsing json error");
        }
    }

    // Hands service responses back to the activity without keeping it alive
    public static class MyHandler extends Handler {
        private final WeakReference<BaseSyncRecordActivity> activityWeakReference;

        /**
         * Private, so only code inside this class can create a handler for an activity.
         */
        private MyHandler(BaseSyncRecordActivity baseActivity) {
            activityWeakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference != null) {
                BaseSyncRecordActivity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.callBack(msg.obj);
                }
            }
        }
    }
    /**
     * Creates the handler before initView, which calls showLoading and posts to it.
     */
    @Override
    protected void initParam() {
        super.initParam();
        myHandler = new MyHandler(this);
    }

    /**
     * Falls back to a new handler when none exists yet; that one is not stored, so each such call
     * makes another.
     */
    private Handler getHandler() {
        if (null != myHandler) {
            return myHandler;
        } else {
            return new MyHandler(this);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceStat) {
        // The three state views are inflated with no parent and are later set as the adapter's
        // empty view.
        errorView = LayoutInflater.from(this).inflate(R.layout.view_network_error, null);
        loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
        imgLoading = loadingView.findViewById(R.id.iv_loading);
        // The iv_loading background must be an AnimationDrawable or this cast throws.
        mAnimation = (AnimationDrawable) imgLoading.getBackground();
        // 初始化错误页面
        imgErrorView = errorView.findViewById(R.id.img_btn_error_view);
        tvErrorView = errorView.findViewById(R.id.tv_error);

        tvLoadEmpty = emptyView.findViewById(R.id.tv_load_empty_tip);
        imgEmpty = emptyView.findViewById(R.id.img_empty);

        // Tapping the error view shows loading and then calls the hook, which by default shows
        // loading again.
        errorView.setOnClickListener(v -> {
            showLoading();
            onErrorViewClick(v);
        });
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here with a NullPointerException
        // rather than later.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.shape_device_three_sync_div)));
        rvList.addItemDecoration(dividerItemDecoration);

        // The adapter starts with no rows; addOneRecord appends them one at a time.
        List<DeviceThreeHistoryActivity> allRecordList = new ArrayList<>();
        listAdapter = new DeviceThreeSyncRecordListAdapter(allRecordList);
        rvList.setAdapter(listAdapter);
        canUploadRecordList = new ArrayList<>();
        allRecordIds = new ArrayList<>();
        showLoading();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.devive_three_activity_sync_record;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    protected void showLoading() {
        getHandler().post(() -> {
            if (mAnimation != null) {
                mAnimation.start();
            }
            listAdapter.setEmptyView(loadingView);
        });

    }

    protected void onErrorViewClick(View view) {
        showLoading();
    }

    /**
     * Same as showEmptyViewByHandle except for the message text; clearing the old parent's
     * children first lets emptyView be attached again.
     */
    protected void showHasNotNewActivity() {
        getHandler().post(() -> {
            ViewGroup parent = (ViewGroup) emptyView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            imgEmpty.setImageResource(R.drawable.icon_vector_device_three_record_empty);
            tvLoadEmpty.setText(getString(R.string.device_three_record_has_sync));
            listAdapter.setEmptyView(emptyView);

        });

    }

    /**
     * Sets the text directly on the caller's thread, so it must be called on the UI thread, unlike
     * the posted updates.
     */
    public void showOperateStatus(String tipInfo) {
        tvDeviceStatus.setText(tipInfo);
    }

    public void showEmptyView() {
        getHandler().post(this::showEmptyViewByHandle);
    }

    private void showEmptyViewByHandle() {
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        imgEmpty.setImageResource(R.drawable.icon_vector_device_three_record_empty);
        tvLoadEmpty.setText(getString(R.string.device_three_record_empty));
        listAdapter.setEmptyView(emptyView);

    }

    /**
     * The conversion and append both run inside the post, so the scroll sees the new row count
     * when it checks the position.
     */
    public void addOneRecord(DeviceRecordListItem recordItem, int position) {
        getHandler().post(() -> {
            DeviceThreeHistoryActivity activity = convertDeviceRecord2DeviceThreeHistoryActivity(recordItem);
            listAdapter.addData(activity);
            smoothScrollToPositionHandler(position);
        });
    }

    public void updateRecordStatus(int position, int status) {
        getHandler().post(() -> updateRecordStatusHandler(position, status));
    }

    public void updateRecordStatus(int position, int status, double newPercent) {
        getHandler().post(() -> updateRecordStatusHandler(position, status, newPercent));
    }

    /**
     * Status 1, 2 or 3 switches the row to item type 1; any other status uses type 0. Positions
     * past the end are ignored.
     */
    private void updateRecordStatusHandler(int position, int status) {
        if (listAdapter.getData().size() > position) {
            if (status == 2 || status == 1 || status == 3) {
                listAdapter.getData().get(position).setItemType(1);
            } else {
                listAdapter.getData().get(position).setItemType(0);
            }
            listAdapter.getData().get(position).setStatus(status);
            listAdapter.notifyItemChanged(position);
        }

    }

    /**
     * Progress is cut to a whole percent and never goes backwards within a record. For example,
     * with currentProgress 40, a percent of 35.7 becomes 35 and is dropped, while 52.9 becomes 52,
     * is stored and is redrawn with payload "1". A percent of 0 always applies. When a value is
     * dropped, the item type is still set but nothing is redrawn.
     */
    private void updateRecordStatusHandler(int position, int status, double newPercent) {
        if (listAdapter.getData().size() > position) {
            if (status == 2 || status == 1 || status == 3) {
                listAdapter.getData().get(position).setItemType(1);
            } else {
                listAdapter.getData().get(position).setItemType(0);
            }
            int progress = (int) newPercent;
            if (progress == 0) {
                listAdapter.getData().get(position).setStatus(status);
                listAdapter.getData().get(position).setProgress(progress);
                listAdapter.notifyItemChanged(position);
            } else if (progress > currentProgress) {
                currentProgress = (int) newPercent;
                listAdapter.getData().get(position).setStatus(status);
                listAdapter.getData().get(position).setProgress(progress);
                listAdapter.notifyItemChanged(position, "1");
            }

        }

    }

    public void updateRecordStatusComplete(int position, Record record) {
        getHandler().post(() -> updateRecordStatusCompleteHandler(position, record));
    }

    /**
     * Copies the parsed totals onto the row and sets status 4; a null record or an out-of-range
     * position changes nothing.
     */
    private void updateRecordStatusCompleteHandler(int position, Record record) {
        if (listAdapter.getData().size() > position && record != null) {
            listAdapter.getData().get(position).setDistance(record.getDistance());
            listAdapter.getData().get(position).setDuration(record.getDuration());
            listAdapter.getData().get(position).setScore(record.getScore());
            listAdapter.getData().get(position).setAvgSpeed(record.getAvgSpeed());
            listAdapter.getData().get(position).setItemType(0);
            listAdapter.getData().get(position).setStatus(4);
            listAdapter.notifyItemChanged(position);
        }
    }

    public void smoothScrollToPosition(int position) {
        getHandler().post(() -> smoothScrollToPositionHandler(position));
    }

    /**
     * Jumps to the row without animation, only when the row exists.
     */
    private void smoothScrollToPositionHandler(int position) {
        if (listAdapter.getData().size() > position) {
            rvList.scrollToPosition(position);
        }

    }

    public void updateRecordStatusUpload(int position, int status) {
        getHandler().post(() -> updateRecordStatusUploadHandler(position, status));
    }

    /**
     * Sets only the upload status and returns the row to item type 0.
     */
    private void updateRecordStatusUploadHandler(int position, int status) {
        if (listAdapter.getData().size() > position) {
            listAdapter.getData().get(position).setItemType(0);
            listAdapter.getData().get(position).setUploadStatus(status);
            listAdapter.notifyItemChanged(position);
        }

    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void showSnackShort(String message) {
        showSnackBarLong(tvTitle, message);
    }

    public boolean isHasTask() {
        return hasTask;
    }

    public void setHasTask(boolean hasTask) {
        this.hasTask = hasTask;
    }

    /**
     * Builds a new row with status 0, upload status -1, item type 0 and time offset 0, taking its
     * dates, local time and size from the device item.
     */
    public static DeviceThreeHistoryActivity convertDeviceRecord2DeviceThreeHistoryActivity(DeviceRecordListItem recordListItem) {
        DeviceThreeHistoryActivity result = new DeviceThreeHistoryActivity();
        result.setDateTime(recordListItem.getStartTimeDate());
        result.setDisplayTime(recordListItem.getDisplayTime());
        result.setLocalTime(recordListItem.startTime);
        result.setSize(recordListItem.recordSize);
        result.setTimeOffset(0);
        result.setStatus(0);
        result.setUploadStatus(-1);
        result.setItemType(0);
        return result;
    }

    /**
     * While a task runs, the first press only shows a warning and stores the time. A second press
     * within 2000 ms clears the task and closes the screen. For example, presses at 10000 and
     * 11500 exit; a press at 12500 warns again.
     */
    @OnClick(R.id.img_btn_back)
    public void onViewClicked() {
        if (isHasTask()) {
            if (System.currentTimeMillis() > closeTime + 2000) {
                closeTime = System.currentTimeMillis();
                showShortToast(getString(R.string.sync_synchronizing_exit_description));
            } else {
                clearTask();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 keeps a held-down back key from counting as a second press.
        if (isHasTask() && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() > keyBackTime + 2000) {
                keyBackTime = System.currentTimeMillis();
                showShortToast(getString(R.string.sync_synchronizing_exit_description));
                return true;
            } else {
                // After clearTask and finish, control falls through to super, which handles the
                // back key normally.
                clearTask();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shapes the window as a centered sheet that is full width and 85% of the screen height; a
     * 2000 px display gives 1700 px.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final View decorView = getWindow().getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        lParams.gravity = Gravity.CENTER;
        lParams.x = 0;// 设置偏移
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
        getWindowManager().updateViewLayout(decorView, lParams);

    }

    /**
     * Empty here; the two-press exit calls it before finish.
     */
    protected void clearTask() {
    }

    /**
     * Consumes touches that no view handled, so the default Activity handling, which can close the
     * activity on an outside touch, never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty here; every end of a record's chain calls it, so an override decides what is synced
     * next.
     */
    protected void syncNextRecord() {
    }

    /**
     * Marks the current row as status 2 and makes sure the inherited user is loaded. It then
     * converts the FIT file on an IO thread and observes the result on the main thread.
     */
    protected void parseFit(String fileName, String filePath) {
        updateRecordStatus(currentSyncIndex, 2);
        checkUserNull();
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        // When an access token is stored, the raw FIT file is also sent through
        // FileUtil.uploadStrava before conversion.
        if (!ShareUtil.getAccessToken(AppApplication.getContext()).isEmpty()) {//同步strava，上传原始fit文件
            FileUtil.uploadStrava(filePath);
        }
        //生成文件
        long convertId = DeviceThreeUtil.getFitTime(fileName);
        // The output path is the device's record folder plus "sportRecord_" + fileName + ".xml".
        String recordFileName = GibikeUtils.getRecordDevicePathXml(deviceSn) + "sportRecord_" + fileName + ".xml";
        Observable<DeviceThreeParseStatus> observable = new ConvertFitFileToRecordFile().convertFitFileToRecordFileObservable(user, filePath,
            convertId, recordFileName,
            fileName, uploadDeviceType);
        Observer<DeviceThreeParseStatus> fitParseObserver = new Observer<DeviceThreeParseStatus>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(DeviceThreeParseStatus status) {
                updateRecordStatus(currentSyncIndex, status.getStatus(), status.getPercent());
                // Status 7 from the converter ends this record early: the sync time is saved and
                // the next record starts.
                if (status.getStatus() == 7) {
                    setMaxFitTime();
                    syncNextRecord();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A conversion error marks the row with status 5 and moves on to the next record.
                e.printStackTrace();
                parseError();
            }

            @Override
            public void onComplete() {
                LogUtil.e(TAG, "生成文件完成");
                // Once conversion completes, the row shows status 3 at 100%. The FIT file name is
                // then used as both the local record id and the serial number.
                updateRecordStatus(currentSyncIndex, 3, 100);
                checkUploadRecord(recordFileName, fileName, fileName);

            }
        };
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(fitParseObserver);
    }

    private void checkUserNull() {
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
    }

    private void parseError() {
        updateRecordStatus(currentSyncIndex, 5);
        setMaxFitTime();
        syncNextRecord();
    }

    /**
     * Raises maxSyncTime to currentLocalFitTime, but never past the current time in FIT time
     * units. For example, with maxSyncTime 100 and file time 500, a current time of 400 gives 400
     * and a current time of 600 gives 500. The value is stored only if it is newer than the saved
     * last sync time. The progress reset lets the next record's percentages show.
     */
    private void setMaxFitTime() {
        if (maxSyncTime < currentLocalFitTime) {
            if (DeviceThreeUtil.getFitTime(DateUtils.getCurTimeMills()) < currentLocalFitTime) {
                maxSyncTime = DeviceThreeUtil.getFitTime(DateUtils.getCurTimeMills());
            } else {
                maxSyncTime = currentLocalFitTime;
            }

        }
        long lastTime = ShareUtil.getLastSyncTime(AppApplication.getContext());
        if (maxSyncTime > lastTime) {
            ShareUtil.saveLastSyncTime(AppApplication.getContext(), maxSyncTime);
        }
        setCurrentProgress(0);
    }

    /**
     * Reads the converted XML back. If that fails, the sync time is saved, the next record starts
     * and status 6 is set.
     */
    private void checkUploadRecord(String fileName, String localRecordId, String serialNo) {
        //读取文件
        Record record = SportRecord.readRecordFromFile(fileName, true);
        uploadRecord = record;
        if (record != null) {
            //处理字段
            record.setLocalRecordId(localRecordId);
            record.setRecordFileName(fileName);
            record.setPhotos("");
            // The server id starts at 0; uploadingSuccess replaces it with the id from the result.
            record.setRecordId(0L);
            record.setFittime("" + DeviceThreeUtil.getFitTime(localRecordId));
            record.setSn(String.valueOf(this.deviceSn));
            record.setDeviceType(uploadDeviceType);
            // Shows the parsed totals before the upload begins.
            updateRecordStatusComplete(currentSyncIndex, record);

            // Saved before uploading so uploadingSuccess can find the record by localRecordId.
            record.save();
            toUploadRecord(record);

        } else {
            setMaxFitTime();
            syncNextRecord();
            fileError();
        }
    }

    /**
     * Uploads only when the XML file still exists. Otherwise it marks status 103 and advances to
     * the next record.
     */
    private void toUploadRecord(Record record) {
        smoothScrollToPosition(currentSyncIndex);
        File file = new File(record.getRecordFileName());
        if (file.exists()) {
            if (recordUploader == null) {
                recordUploader = RecordUploader.getInstance(AppApplication.getContext());
                recordUploader.setRecordUploadListener(recordUploadListener);
            }
            recordUploader.doUploadRecordNetwork(record.getLocalRecordId(), record.getRecordFileName(), uploadDeviceType, deviceSn,
                record.getFittime()); //上传
        } else {
            updateRecordStatus(currentSyncIndex, 103);
            setMaxFitTime();
            syncNextRecord();
        }
    }

    /**
     * Finds the row through currentSyncIndex as it is when each callback runs, not through
     * recordId.
     */
    final RecordUploadListener recordUploadListener = new RecordUploadListener() {
        @Override
        public void uploadingBegin(String recordId) {
            //开始上传
            updateRecordStatusUpload(currentSyncIndex, 100);
        }

        @Override
        public void uploadingSuccess(String recordId, RecordUploadResult result) {
            //上传成功
            updateRecordStatusUpload(currentSyncIndex, 101);
            // Relies on the record saved in checkUploadRecord; if no row matches, record1 is null
            // and the next line throws.
            Record record1 = LitePal.where("localRecordId = ?", recordId).findFirst(Record.class);
            record1.setRecordId(result.getRecordId());
            record1.save();
            //检查勋章
            new RequestMedalUtil(AppApplication.getContext(), result.getRecordId(), uploadRecord).toCheckGetMedalNew();

            //检查获得的勋章，并获得勋章
            if (!StringUtil.isEmpty(result.getMedalId())) {
                // A medal id in the result triggers a medal refresh on the handler; updateMedal
                // only acts if a single medal id is stored.
                getHandler().post(BaseSyncRecordActivity.this::updateMedal);

            }

            setMaxFitTime();
            //上传结束之后
            syncNextRecord();
        }

        @Override
        public void uploadingFailed(String recordId, String errorCode, String errorMsg) {
        }

        @Override
        public void uploadingFinished(int status) {

        }
    };

    private void fileError() {
        updateRecordStatus(currentSyncIndex, 6);
    }

    /**
     * Requests both medal lists. Their responses arrive through the handler at callBack, which
     * clears the stored medal id after the getMyMedals reply.
     */
    private void updateMedal() {
        if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext()))) {
            checkAllMedals();
            checkMyMedals();

        }
    }

    /**
     * Creates the user service on first use; checkMyMedals reuses the same instance.
     */
    private void checkAllMedals() {
        if (userService == null) {
            userService = new UserServiceImpl(AppApplication.getContext());
        }
        userService.checkMedals(getHandler());
    }

    private void checkMyMedals() {
        if (userService == null) {
            userService = new UserServiceImpl(AppApplication.getContext());
        }
        userService.checkMyMedals(getHandler());
    }

}
