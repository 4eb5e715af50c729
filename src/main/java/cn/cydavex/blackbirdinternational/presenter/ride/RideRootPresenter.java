/*
 * Drives the ride-recording screen by starting and binding a background recording service and
 * listening for its broadcasts through a receiver. Service status codes are mapped onto a local
 * ridingStatus (0 idle, 1 recording, 2 paused, 3 break), which picks the view to show and the
 * command to send. While a record is on screen, a one-second timer asks the service for fresh
 * figures; they return through the receiver to showRecordInfo and are kept in fields for the track
 * map and watermark screens. When the service reports a stop, the record is merged into the local
 * database, uploaded, and the result page is opened once. onFragmentStart registers and binds,
 * onFragmentStop and onFragmentDestroy undo this, and team location settings from a dialog are
 * kept in preferences.
 */
package cn.cydavex.blackbirdinternational.presenter.ride;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.cydavex.blackbirdinternational.IRideService;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.constant.ride.AbstractServiceCommand;
import cn.cydavex.blackbirdinternational.contract.ride.RideRootContract;
import cn.cydavex.blackbirdinternational.model.ride.RideRootModel;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeFragment;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RideSetActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordWaterMarkActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RideRecordActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordUploadResult;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploadListener;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideTrackMapActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.TimeMaskActivity;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.ride.receiver.RecordReceiver;
import cn.cydavex.blackbirdinternational.module.ride.service.RecordService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RideRootPresenter extends RideRootContract.AbstractRideRootPresenter{

    private static final String TAG = "RideRootPresenter";

    /**
     * Returns a new presenter on each call, so all state fields below belong to that one screen
     * instance.
     */
    public static RideRootPresenter getInstance(){
        return new RideRootPresenter();
    }

    @Override
    public RideRootContract.IRideModel getModel() {
        // Shared model instance; checkMedals uses it to fetch the medal list.
        return RideRootModel.getInstance();
    }

    /**
     * Looked up lazily by isGPSEnable and dropped in onFragmentDestroy.
     */
    private LocationManager locationManager;

    // 起始状态
    private int ridingStatus = 0;

    /**
     * Set only together with locationManager, and only ever to the GPS provider.
     */
    private String currentProvider;

    // 记录运行模式
    private int runningMode = 1;

    // 当前运动服务状态（摇摇车模式特殊）
    private int serviceStatus = 0;

    // 当前记录唯一ID
    private String localRecordId;

    // 当前路径名称
    private String recordFileName;

    /**
     * Cleared when recording starts or the user finishes, reloaded from preferences by
     * syncStatusFromPreference, and passed to the track map screen.
     */
    private String routeBookName;

    /**
     * Tick counter for the storage polling in onRecordStatusWait; it goes back to 0 once storage
     * is found mounted.
     */
    private int sdCount = 0;

    /**
     * This view field and the ones below are looked up again each time showTeamLocationDialog
     * builds a dialog; the confirm action and the listeners read them.
     */
    private EditText etRideNo;

    private RadioGroup radioGroup;

    private RadioButton rBOne;

    private RadioButton rBThree;

    private RadioButton rBFive;

    private RadioButton rBTen;

    private CheckBox checkBox;

    /**
     * Interval picked in the team location dialog, one of 1, 3, 5 or 10; -1 marks team location as
     * off, which onOKClick saves when the team number is empty.
     */
    private int teamLocationInterval = -1;

    /**
     * Becomes false once the user cancels the GPS dialog, after which onRecordStatusIdle stops
     * prompting for the rest of this presenter's life.
     */
    private boolean isNeedToShowGPSDialog = true;

    /**
     * Latest figures copied from the service by showRecordInfo; distance is divided by 1000 before
     * it is shown as kilometres.
     */
    private double speed, distance;

    private long sportDuration;

    /**
     * Shared by the storage polling timer and the 200 ms result-page delay, so a new assignment
     * replaces the earlier handle.
     */
    private Disposable disposable;

    /**
     * Loaded in initParam; checkMedals reads its token, so initParam has to run before initData.
     */
    private User user;

    private Disposable getMedalsDisposable;

    /**
     * Non-null and not disposed while the one-second info timer runs; runGetRecordInfoThread
     * checks it so it never starts a second timer, and onFragmentStop cancels it.
     */
    private Disposable getRecordInfoDisposable;

    private Disposable finishDisposable;

    @Override
    public void initParam(Bundle b) {
        if (b != null) {
            runningMode = b.getInt("runningMode");
            serviceStatus = b.getInt("serviceStatus");
        }
        user = LitePal.findFirst(User.class);
    }

    @Override
    public void initData() {
        // Cleared again in onFragmentDestroy only when no ride is recording or paused.
        AppApplication.isRideRunning = true;
        // 检查是否有暂停的记录
        checkRecordIsRunning();
        // 检查当前摇摇车服务状态
        checkServiceStatus();
        // Requests medals from the server only when no cached copy exists.
        checkMedals();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void pauseRecordingByUser(Activity activity) {
        // 修改状态
        this.ridingStatus = 2;
        // 显示UI
        mIView.showBreakPauseView();
        mIView.showStopView();
        // 通知服务
        mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_PAUSE);

        //发送暂停广播
        Intent intent = new Intent();
        // The action differs from the one this presenter's receiver filters on, so this screen
        // does not receive its own pause broadcast.
        intent.putExtra("command",AbstractServiceCommand.RECORD_SERVICE_TO_PAUSE);
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    @Override
    public void finishRecordingByUser() {
        // 置空路线名称
        routeBookName = null;
        // 结束记录
        stopRecording();
    }

    @Override
    public void onRecordBreakClick(Activity activity) {
        LogUtil.e("RideRootPresenter","ridingStatus="+ridingStatus);
        if(ridingStatus == 1){
            // 暂停记录
            mIView.pauseRecording();
        }else if(ridingStatus == 2){
            // 如果正在记录中
            if(isRecording()){
                return;
            }
            // 首先判断GPS是否打开
            if(!isGPSEnable()){
                mIView.showToast(mIView.getResString(R.string.ride_open_gps));
                return;
            }
            // 开始继续记录
            resumeRecording(activity);
        }
    }

    @Override
    public void goToWaterImageActivity(Activity mActivity) {
        // 跳转到水印界面
        if (Build.VERSION.SDK_INT < 24){
            try{
                Uri mImageUri = Uri.fromFile(getPicFile());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                mActivity.startActivityForResult(intent,200);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            //安卓7.0获取照片的方法和之前不一样,这里做个判断
            Uri mImageUri = FileProvider.getUriForFile(mActivity, "cn.cydavex.blackbirdinternational.provider", getPicFile());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivityForResult(intent, 200);
        }
    }

    /**
     * Returns the same path on every call, so each photo overwrites the last one. A missing file
     * is created empty; if creation fails the error is only printed and the File is still
     * returned.
     */
    private File getPicFile() {
        File mPicFile = new File(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "waterMarkImage.jpg");
        if (!mPicFile.exists()) {
            try {
                mPicFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mPicFile;
    }

    @Override
    public void showTeamLocationDialog(Activity context) {
        // The dialog is built first, then its views are looked up and filled before show; the
        // fields are replaced each time the dialog opens.
        QMUIDialog.CustomDialogBuilder builder = new QMUIDialog.CustomDialogBuilder(context);
        builder.setLayout(R.layout.dialog_ride_team_loaction);
        builder.addAction(context.getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, R.string.app_confirm, 2, (dialog, index) ->  {
                    dialog.dismiss();

                    String teamNo = null;
                    if (null != etRideNo) {
                        teamNo = etRideNo.getText().toString().trim();
                    }
                    boolean isAutoSend = null != checkBox && checkBox.isChecked();

                    onOKClick(teamNo, isAutoSend);
                });
        QMUIDialog dialog = builder.create();

        // 初始化页面组件
        etRideNo = dialog.findViewById(R.id.et_ride_no);
        radioGroup = dialog.findViewById(R.id.radio_group_ride_cycle);
        rBOne = dialog.findViewById(R.id.radio_btn_ride_cycle_one);
        rBThree = dialog.findViewById(R.id.radio_btn_ride_cycle_three);
        rBFive = dialog.findViewById(R.id.radio_btn_ride_cycle_five);
        rBTen = dialog.findViewById(R.id.radio_btn_ride_cycle_ten);
        checkBox = dialog.findViewById(R.id.checkbox_next_work);
        // 设置监听器
        setOnCheckedChangeListener();
        // 填入默认值
        setTeamLocationInitValue(context);
        // 显示Dialog
        dialog.show();
    }

    /**
     * Maps the checked button to an interval of 1, 3, 5 or 10; any other id leaves
     * teamLocationInterval as it is.
     */
    private void setOnCheckedChangeListener() {
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.radio_btn_ride_cycle_one:
                    teamLocationInterval = 1;
                    break;
                case R.id.radio_btn_ride_cycle_three:
                    teamLocationInterval = 3;
                    break;
                case R.id.radio_btn_ride_cycle_five:
                    teamLocationInterval = 5;
                    break;
                case R.id.radio_btn_ride_cycle_ten:
                    teamLocationInterval = 10;
                    break;
                default:break;
            }
        });
    }

    /**
     * Restores the last saved settings. A negative stored interval, such as the -1 saved when team
     * location was turned off, becomes the default 3. A stored 5 checks the five button; a stored
     * value outside 1, 3, 5 and 10 is kept but checks no button. The team number is filled in only
     * when it is non-empty.
     */
    private void setTeamLocationInitValue(Activity context) {
        String teamNo = ShareUtil.getTeamLocationTeamKey(context.getApplicationContext());
        teamLocationInterval = ShareUtil.getTeamLocationInterval(context.getApplicationContext());
        if (teamLocationInterval < 0) {
            teamLocationInterval = 3;
            rBThree.setChecked(true);
        }
        if (teamLocationInterval == 1) {
            rBOne.setChecked(true);
        } else if (teamLocationInterval == 3) {
            rBThree.setChecked(true);
        } else if (teamLocationInterval == 5) {
            rBFive.setChecked(true);
        } else if (teamLocationInterval == 10) {
            rBTen.setChecked(true);
        }
        boolean isAutoSend = ShareUtil.getTeamLocationIsAutoSend(context.getApplicationContext());
        checkBox.setChecked(isAutoSend);
        if (!StringUtil.isEmpty(teamNo)) {
            etRideNo.setText(teamNo);
        }
    }

    /**
     * An empty number means turn team location off; a non-empty number needs 3 to 6 characters.
     * For example, "AB" (2) shows an error and saves nothing, while "ABCD" passes. An empty number
     * stores interval -1, auto-send false and a null key, and calls stopTeamLocation.
     */
    private void onOKClick(String teamNo, boolean isAutoSend) {
        boolean teamNoError = (!StringUtil.isEmpty(teamNo) && teamNo.length() < 3) ||
                (!StringUtil.isEmpty(teamNo) && teamNo.length() > 6);
        if (teamNoError) {
            mIView.showToast(mIView.getResString(R.string.ride_team_location_no_empty));
            return;
        }
        if (StringUtil.isEmpty(teamNo)) {
            teamLocationInterval = -1;
            isAutoSend = false;
            teamNo = null;
        }

        // A failing binder call is only logged; the settings below are saved either way, even when
        // the service is not bound.
        if (null != mIRideService) {
            try {
                if (!StringUtil.isEmpty(teamNo)) {
                    // 调接口
                    mIRideService.startTeamLocation(teamNo, teamLocationInterval, null, null);
                } else {
                    mIRideService.stopTeamLocation();
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "record service startTeamLocation error");
            }
        } else {
            mIView.showToast(mIView.getResString(R.string.ride_team_location_tip_service_is_null));
        }
        ShareUtil.saveTeamLocationInterval(AppApplication.getContext(), teamLocationInterval);
        ShareUtil.saveTeamLocationIsAutoSend(AppApplication.getContext(), isAutoSend);
        ShareUtil.saveTeamLocationTeamKey(AppApplication.getContext(), teamNo);
    }

    @Override
    public void goToRideTrackMap() {
        /*当前轨迹页面*/
        Bundle b = new Bundle();
        b.putString("localRecordId", localRecordId);
        b.putString("recordFileName", recordFileName);
        b.putDouble("speed", speed);
        b.putString("routeBookName", routeBookName);
        b.putDouble("distance", distance);
        b.putLong("sportDuration",sportDuration);
        mIView.startNewActivity(RideTrackMapActivity.class,b);
    }

    @Override
    public void goToMainPage() {
        HomeFragment.isAnimationStart = false;
        HomeFragment.isPause = ridingStatus == 2;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "RideActivity");
        mIView.startNewActivity(MainActivity.class,intent);
        mIView.finish();
    }

    @SuppressLint("MissingPermission")
    private void resumeRecording(Activity activity) {
        //如果正在运行
        if (isRecording()) {
            return;
        }
        LogUtil.e(TAG, "执行resumeRecording方法");
        mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_RESUME);
        //设置UI状态
        this.ridingStatus = 1;
        mIView.showBreakStopView();
        mIView.goneStopView();
        //显示记录内容
        isShowRecordInfo = true;
        runGetRecordInfoThread();
        //发送继续广播
        Intent intent = new Intent();
        intent.putExtra("command",AbstractServiceCommand.RECORD_SERVICE_TO_CONTINUE);
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    @Override
    public void onBackPress() {
        if (ridingStatus != 0) { //非静置状态
            //1.有点击开始或者是有记录
            //2.恢复回来
            HomeFragment.isAnimationStart = true;
            //已经暂停时
            HomeFragment.isPause = ridingStatus == 2;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "RideActivity");
            mIView.startNewActivity(MainActivity.class);
        } else {
            //返回到首页
            mIView.returnToMainPage();
        }
    }

    @Override
    public void waterImageMark() {
        if (mIView == null){
            return;
        }
        Bundle b = new Bundle();
        b.putString("mileage", String.valueOf(PublicUtils.doubleRound(distance / 1000, 2)));
        b.putString("rideTime", PublicUtils.secondToString(needShowSportDuration));
        b.putString("altitude", String.valueOf(Math.round(shareAltitude)));
        b.putString("climb", String.valueOf(Math.round(shareHeight)));
        b.putString("recordId", localRecordId);
        // The file name comes from preferences rather than the recordFileName field.
        b.putString("recordFileMarkName", ShareUtil.getRideRecordFileName(AppApplication.getContext()));
        b.putInt("type",0);

        mIView.startNewActivity(RecordWaterMarkActivity.class,b);
    }

    @Override
    public void goToRideSetActivity() {
        if (mIView == null) return;
        mIView.startNewActivity(RideSetActivity.class);
    }

    /******************************GPS服务相关DEF********************************/

    private RecordReceiver mReceiver;

    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; callers in this class
     * check for null before using it.
     */
    private IRideService mIRideService;

    /**
     * Obtained once in initRideService; uploadRecord relies on it being set.
     */
    private RecordUploader recordUploader;

    /**
     * One connection object is used for both binding and unbinding; unbindService must get the
     * same instance that bindService got.
     */
    private RecordServiceConnection conn = new RecordServiceConnection();

    private class RecordServiceConnection implements ServiceConnection {

        @Override
        public synchronized void onServiceConnected(ComponentName name,
                                                    IBinder service) {
            mIRideService = IRideService.Stub.asInterface(service);
            LogUtil.e(TAG, "onServiceConnected");
            int status = 0;
            try {
                status = mIRideService.getServiceStatus();
                // Clearing this makes the next showRecordInfo seed the shown duration from the
                // service's value.
                isInitShowDuration = false;
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
            setActivityStatus(status);
            // 如果已经存在了路线那么跳过GPS检测步骤
            if(ridingStatus != 0){
                return;
            }
            // 检测GPS是否开启
            if(!isGPSEnable()){
                mIView.showToast(mIView.getResString(R.string.ride_open_gps));
                mIView.startLocationSetView();
            }else{
                mIView.showStartRideVisible();
            }
            startRecording();
            mIView.startNewActivity(TimeMaskActivity.class);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binder is gone, for example if the service process died; the next
            // initRideService binds again.
            mIRideService = null;
        }
    };

    /**
     * Caches the raw response under "allMedals" only when status is "ok" and func is "getMedals";
     * a missing key throws JSONException, which is printed. Errors are ignored, so the cache stays
     * empty and checkMedals fetches again next time.
     */
    private SimpleCallBack<String> medalsCallBack = new SimpleCallBack<String>() {

        @Override
        public void onSuccess(String s) {
            if(!StringUtil.isEmpty(s)){
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    String func = jsonObject.getString("func");
                    if("ok".equals(status) && "getMedals".equals(func)) {
                        /*保存勋章信息*/
                        HttpCache.saveMedalsUrlCache(s, "allMedals");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(ApiException e) {

        }
    };

    /**
     * Every outcome closes the progress dialog. Success and failure both lead to the result page,
     * but isUploadResultHandled lets only the first of them open it; uploadingFinished only closes
     * the dialog.
     */
    private RecordUploadListener uploadListener = new RecordUploadListener() {

        @Override
        public void uploadingSuccess(String recordId, RecordUploadResult result) {
            if(mIView != null){
                // 取消dialog显示
                mIView.closeCustomDialog();
            }
            toRecordResultPageOK(result);
            LogUtil.e(TAG, "upload ok!");
        }

        @Override
        public void uploadingFinished(int remainSize) {
            if(mIView != null){
                // 取消dialog显示
                mIView.closeCustomDialog();
            }
        }

        @Override
        public void uploadingFailed(String recordId, String errCode, String errMsg) {
            if(mIView != null){
                // 取消dialog显示
                mIView.closeCustomDialog();
            }
            LogUtil.e(TAG, "upload failed"+recordId+","+errMsg);
            toRecordResultPageFailed(errMsg);
        }

        @Override
        public void uploadingBegin(String recordId) {
            // Shows the blocking progress dialog that the other callbacks close.
            mIView.showCustomDialog(mIView.getResString(R.string.ride_finish_record));
        }
    };

    @Override
    public void showGPSDialog(Activity activity) {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle(mIView.getResString(R.string.app_tip))
                .setMessage(mIView.getResString(R.string.ride_set_open_gps))
                .addAction(mIView.getResString(R.string.app_confirm), (dialog, index) -> {
                    dialog.dismiss();
                    mIView.startLocationSetView();
                })
                .addAction(mIView.getResString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                    isNeedToShowGPSDialog = false;
                })
                .create()
                .show();
    }

    @Override
    public void showRecoverDlg(Activity activity, Record record) {
        //设置标题
        TextView title = new TextView(activity);
        title.setPadding(QMUIDisplayHelper.dp2px(activity,23),QMUIDisplayHelper.dp2px(activity,20),0,0);
        title.setTextColor(activity.getResources().getColor(R.color.black_dark));
        title.setText(mIView.getResString(R.string.ride_has_been_closed));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,5);
        builder.setCustomTitle(title);
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String newTime=sdf.format(new Date(record.getStartTime()));
        String Mileage = mIView.getResString(R.string.ride_has_ride_distance);
        String rideTime = mIView.getResString(R.string.ride_has_ride_time);
        builder.setMessage(mIView.getResString(R.string.ride_start_time)+ newTime+"\r\n"+Mileage +
                PublicUtils.doubleRound(record.getDistance()/1000,2)+"km\r\n"+rideTime+PublicUtils.secondToString2(record.getDuration()));
        builder.setPositiveButton(mIView.getResString(R.string.ride_upload_record), (dialog, which) -> {
            mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_RECOVER_STOP);
            dialog.dismiss();
        });
        builder.setNegativeButton(mIView.getResString(R.string.ride_continue), (dialog, which) -> {
            ridingStatus = 1;
            mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_RECOVER_CONTINUE);
            dialog.dismiss();
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The record ids are reloaded from preferences before dispatching, so the handlers see the
     * service's current record. Codes 0 to 4 map to idle, running, pause, break and wait; any
     * other code only refreshes the ids.
     */
    private void setActivityStatus(int status) {
        //不取外部的recordId了
        syncStatusFromPreference();

        switch (status) {
            case 0:
                onRecordStatusIdle();
                break;
            case 1:
                onRecordStatusRunning();
                break;
            case 2:
                onRecordStatusPause();
                break;
            case 3:
                onRecordStatusBreak();
                break;
            case 4:
                onRecordStatusWait();
                break;
            default:
                break;
        }
    }

    private void syncStatusFromPreference() {
        //这里使用SP保存的值
        localRecordId = ShareUtil.getRideLocalRecordId(AppApplication.getContext());
        recordFileName = ShareUtil.getRideRecordFileName(AppApplication.getContext());
        routeBookName = ShareUtil.getRideRouteBookName(AppApplication.getContext());
    }

    @Override
    public void onFragmentStart(Activity activity){
        if(activity == null){
            return;
        }
        // 启动记录服务
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent intent = new Intent(activity.getApplicationContext(),RecordService.class);
            intent.setPackage(activity.getPackageName());
            activity.startForegroundService(intent);
        } else {
            activity.startService(new Intent(activity.getApplicationContext(), RecordService.class));
        }
        initRecordReceiver(activity);
        initRideService(activity);
    }

    /**
     * A null mReceiver means no receiver is registered, so this registers at most one at a time.
     * From API 33 a context-registered receiver takes an export flag; NOT_EXPORTED limits it to
     * broadcasts from this app.
     */
    private void initRecordReceiver(Activity activity){
        if(null == mReceiver){
            mReceiver = new RecordReceiver();
            mReceiver.setOnRecordReceive(new RecordReceiver.OnRecordReceive() {
                @Override
                public void onStatusService(int status) {
                    setActivityStatus(status);
                }

                @Override
                public void onStatusStart(Bundle b) {
                    // The service has begun a new record: its file name and id are kept, info
                    // polling starts, and saved team location settings may start sharing.
                    recordFileName = b.getString("recordFileName");
                    localRecordId = b.getString("localRecordId");
                    isShowRecordInfo = true;
                    runGetRecordInfoThread();
                    checkIsAutoSendTeamLocation();
                }

                @Override
                public void onStatusCancel() {
                    mIView.returnToMainPage();
                }

                @Override
                public void onStatusStop(Intent intent) {
                    onRideStop(intent);
                }

                @Override
                public void onRecordInfo(Intent intent) {
                    showRecordInfo(intent);
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.cydavex.blackbirdinternational.module.ride.activity.record");
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(mReceiver, filter,  Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mReceiver, filter);
            }
        }
    }

    /**
     * Gates the timer's GET_INFO command without stopping the timer; onFragmentStop sets it false.
     */
    private boolean isShowRecordInfo = false;

    /**
     * Latest climb and altitude from the service, used by waterImageMark.
     */
    private double shareHeight = 0.00;
    private double shareAltitude = 0.00;
    private long lastSportDuration = 0;     // 上一次时间
    private long needShowSportDuration = 0; // 需要显示的时间

    /**
     * Smooths the shown duration. While the GPS signal is good and the service repeats the same
     * sportDuration, the shown value goes up by one per update, but only while it is at most 4
     * ahead. Trace: last 99, service sends 100, so last and shown become 100. Then repeated 100s
     * raise shown to 101, 102, 103, 104 and 105, where it stops. A new value such as 101 resets
     * both. A weak signal changes nothing.
     */
    private void showRecordInfo(Intent intent){
        double distance2,distance3;
        speed = intent.getDoubleExtra("speed", 0);
        distance = intent.getDoubleExtra("distance", 0);
        sportDuration = intent.getLongExtra("sportDuration", 0);
        distance2 = intent.getDoubleExtra("altitude", 0);
        distance3 = intent.getDoubleExtra("height", 0);
        boolean gpsSignalStrong = intent.getBooleanExtra("isGpsOK", false);

        // 修复数值内容
        shareAltitude = distance2;
        shareHeight = distance3;
        if (gpsSignalStrong) {
            if (lastSportDuration == sportDuration) {
                if (needShowSportDuration >= lastSportDuration && needShowSportDuration - lastSportDuration <= 4) {
                    needShowSportDuration += 1;
                }
            } else {
                lastSportDuration = sportDuration;
                needShowSportDuration = sportDuration;
            }
        }

        // The view is told the ride is running unless it is paused (status 2).
        if (ridingStatus != 2) {
            intent.putExtra("isRunning", true);
        } else {
            intent.putExtra("isRunning", false);
        }
        intent.putExtra("needShowSportDuration", needShowSportDuration);

        mIView.updateRideView(intent);
        // This runs after updateRideView, so the seeding affects the next update. last takes the
        // service's value, and shown is raised to it if behind; shown 0 with 300 from the service
        // gives 300.
        if (!isInitShowDuration) {
            lastSportDuration = sportDuration;
            if (needShowSportDuration <= lastSportDuration) {
                needShowSportDuration = sportDuration;
            }
            isInitShowDuration = true;
        }
    }


    /**
     * Binds when not bound. When already bound, it re-reads the status, treating a remote failure
     * as 0 (idle). The uploader singleton is fetched once with the application context.
     */
    private void initRideService(Activity activity){
        if(mIRideService == null){
            Intent startIntent = new Intent(activity, RecordService.class);
            try {
                boolean bind = activity.bindService(startIntent, conn,
                        Context.BIND_AUTO_CREATE);
                // bindService returns false when the service cannot be bound; this is only logged,
                // and mIRideService stays null.
                LogUtil.e(TAG,"bind service is "+bind);
            } catch (Exception e) {
                LogUtil.e(TAG,"bind error");
            }
        } else {
            int status;
            try {
                status = mIRideService.getServiceStatus();
            } catch (RemoteException e) {
                status = 0;
                LogUtil.e(TAG, "get record service status error");
            }
            setActivityStatus(status);
        }
        if(recordUploader == null){
            recordUploader = RecordUploader.getInstance(activity.getApplicationContext());
        }
    }

    @Override
    public void onFragmentPause() {
        AppApplication.getInstance().setSportDuration(needShowSportDuration);
    }

    @Override
    public void onFragmentStop(Activity activity) {
        LogUtil.e(TAG,"onStop");
        isShowRecordInfo = false;
        // 取消获取记录信息的定时器
        if(getRecordInfoDisposable != null && !getRecordInfoDisposable.isDisposed()){
            getRecordInfoDisposable.dispose();
            getRecordInfoDisposable = null;
        }

        // Stop时取消receiver
        if(null != mReceiver && localRecordId != null){
            activity.unregisterReceiver(mReceiver);
            mReceiver = null;
            LogUtil.e(TAG,"pause receiver");
        }
        if (mIRideService != null) {
            activity.unbindService(conn);
            LogUtil.e(TAG,"onStop -- unbindService");
            mIRideService = null;
        }
        isInitShowDuration = false;
    }

    @Override
    public void onFragmentDestroy(Activity activity) {
        LogUtil.e(TAG,"onDestroy");
        try {
            if (null != mReceiver) {
                activity.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"destroy error");
        }

        // 销毁时取消勋章请求
        if(getMedalsDisposable != null && !getMedalsDisposable.isDisposed()){
            getMedalsDisposable.dispose();
            getMedalsDisposable = null;
        }
        if(!isNeedToStopService()){
            LogUtil.e(TAG,"without recording out");
            activity.stopService(new Intent(activity, RecordService.class));
            AppApplication.isRideRunning = false;
        }
        if (mIRideService != null) {
            LogUtil.e(TAG,"onDestroy -- unbindService");
            activity.unbindService(conn);
            mIRideService = null;
        }
        if(locationManager != null){
            locationManager = null;
        }
        if(null != recordUploader){
            recordUploader.setRecordUploadListener(null);
            recordUploader = null;
            uploadListener = null;
        }
        if(finishDisposable != null && !finishDisposable.isDisposed()){
            finishDisposable.dispose();
            finishDisposable = null;
        }
    }

    // 开始记录
    @SuppressLint("MissingPermission")
    private void startRecording() {

        //如果正在运行
        if (isRecording()) {
            return;
        }
        // ridingStatus becomes 1 only if the command call returns without a SecurityException; the
        // route name is cleared for the new ride.
        try {
            //向GPS服务传递消息
            mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_START);
            //去除路线名称
            routeBookName = null;
            ridingStatus = 1;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status goes to 0 before STOP is sent, so isNeedToStopService now reports false and
     * onFragmentDestroy will stop the service.
     */
    private void stopRecording() {
        if (mIView == null) return;
        ridingStatus = 0;
        mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_STOP);
    }

    private boolean isRecording(){
        //运动行程
        return this.ridingStatus == 1;
    }

    /**
     * The service is idle. With GPS off, the dialog is offered (unless cancelled earlier) and no
     * init command is sent. With GPS on, init is sent in normal mode when runningMode is 1 and in
     * long mode otherwise.
     */
    private void onRecordStatusIdle() {

        LogUtil.e(TAG, "设置初始化状态为RECORD_SERVICE_STATUS_IDLE");
        this.ridingStatus = 0;
        /*如果GPS定位信号未开启*/
        if (!isGPSEnable()) {
            if(isNeedToShowGPSDialog){
                mIView.showGPSDialog();
            }
        } else if (runningMode == 1) {
            mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_INIT);
        } else {
            mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_INIT_LONGMODE);
        }
        mIView.showRecordStatusIdleView();
    }

    /**
     * Running and paused differ only in the status value, the view, and the break view shown for
     * running; both restart info polling.
     */
    private void onRecordStatusRunning() {
        ridingStatus = 1;
        isShowRecordInfo = true;
        runGetRecordInfoThread();
        mIView.showRecordStatusRunningView();
        mIView.setRlRideBreakVisible();
    }

    private void onRecordStatusPause() {
        ridingStatus = 2;
        isShowRecordInfo = true;
        runGetRecordInfoThread();
        mIView.showRecordStatusPauseView();
    }

    /**
     * Besides polling, reads the record file named in preferences and offers the recovery dialog
     * only when the record can be read.
     */
    private void onRecordStatusBreak() {
        ridingStatus = 3;
        isShowRecordInfo = true;
        runGetRecordInfoThread();
        mIView.showRecordStatusBreakView();
        Record record = SportRecord.readRecordFromFile(ShareUtil.getRideRecordFileName(AppApplication.getContext()), false);
        if (record != null) {
            mIView.showRecoverDlg(record);
        }
    }

    /**
     * Status 4 waits for storage. The first call (sdCount 0) shows a dialog and polls every
     * second; once storage is mounted, it closes the dialog, sends READ_SD_CARD and resets the
     * counter. A later status 4 with the counter at 120 or more shows the failure toast and
     * overwrites the saved ride state; counts from 1 to 119 do nothing.
     */
    private void onRecordStatusWait() {
        // sd卡初始化过程中每间隔一秒检查一次
        if (sdCount == 0) {
            mIView.showCustomDialog(mIView.getResString(R.string.ride_init_sd));
            if(disposable == null || disposable.isDisposed()){
                disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())    //在新线程上运行
                        .observeOn(AndroidSchedulers.mainThread())    //在主线程上执行
                        .subscribe(c -> {
                            // Polls once a second for up to about 121 ticks, then disposes the
                            // timer. When storage is mounted, the counter is reset to 0 and the
                            // timer is disposed.
                            if (sdCount <= 120) {
                                if (Environment.getExternalStorageState()
                                        .equals(Environment.MEDIA_MOUNTED)) {
                                    mIView.closeCustomDialog();
                                    // sd卡已挂载，通知服务
                                    mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_READ_SD_CARD);
                                    sdCount = 0;
                                    disposable.dispose();
                                    return;
                                }
                                sdCount += 1;
                            } else {
                                disposable.dispose();
                            }
                        });
            }
        } else if (sdCount >= 120) {
            mIView.closeCustomDialog();
            mIView.showToast(mIView
                    .getResString(R.string.ride_init_sd_fail));
            ShareUtil.saveRideStatus(AppApplication.getContext(),
                    null, null, null, -1, null, 1);
        }
    }

    /**
     * The first tick fires at once (initial delay 0) and then every second, on the main thread, so
     * the service is asked for info right away after a resume or start.
     */
    private void runGetRecordInfoThread(){
        // 如果已存在定时器，那么不需继续重复创建
        if(getRecordInfoDisposable != null && !getRecordInfoDisposable.isDisposed()){
            return;
        }
        getRecordInfoDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())    //在新线程上运行
                .observeOn(AndroidSchedulers.mainThread())    //在主线程上执行
                .subscribe(c -> {
                    //设置此布尔值来控制是否在展示过程中向GPS服务器发送消息
                    if(isShowRecordInfo){
                        mIView.sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_GET_INFO);
                    }
                });
    }

    // 是否需要初始化显示实时时间
    private boolean isInitShowDuration = false;
    /**
     * 检查骑行状态
     */
    private void checkRecordIsRunning() {
        // In a fresh presenter ridingStatus is still 0 here, so this only shows the break view
        // when the status was already set to 1.
        if (mIView == null) return;
        //设置Break视图的可见性
        if (ridingStatus == 1) {
            mIView.setRlRideBreakVisible();
        }
    }

    // 校验当前服务状态
    private void checkServiceStatus() {
        if(mIView == null){
            return;
        }
        // 摇摇车运动新界面
        if (serviceStatus == -1) {
            mIView.showServiceStatusNewView();
        }
    }

    // 检查勋章完整性
    private void checkMedals() {
        // Only an empty cache leads to a request; the stored check time is cleared first, and the
        // token comes from the user loaded in initParam.
        String medalsJson = HttpCache.getMedalsUrlCache("allMedals");
        if(!StringUtil.isEmpty(medalsJson)){
            return;
        }
        // 无本地缓存时重新获取勋章
        ShareUtil.clearCheckAllMedalsTime(AppApplication.getContext());
        getMedalsDisposable = mIModel.getMedals(user.getToken(),medalsCallBack);
    }

    /**
     * Requires auto-send to be on, a non-null team key and a positive interval; the -1 saved when
     * team location is turned off fails the last test. The request is skipped without notice when
     * the service is not bound.
     */
    private void checkIsAutoSendTeamLocation() {
        boolean isAutoSend = ShareUtil.getTeamLocationIsAutoSend(AppApplication.getContext());
        String teamNo = ShareUtil.getTeamLocationTeamKey(AppApplication.getContext());
        int interval = ShareUtil.getTeamLocationInterval(AppApplication.getContext());
        if (isAutoSend && null != teamNo && interval > 0) {
            if (null != mIRideService) {
                try {
                    mIRideService.startTeamLocation(teamNo, interval, null, null);
                } catch (RemoteException e) {
                    LogUtil.e(TAG, "record service startTeamLocation error");
                }
            }
        }
    }

    /**
     * Checks only the GPS provider; if the system service is unavailable, it reports false.
     */
    private boolean isGPSEnable() {
        if (null == locationManager) {
            locationManager = (LocationManager) AppApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
            currentProvider = LocationManager.GPS_PROVIDER;
        }
        if (null != locationManager) {
            return locationManager.isProviderEnabled(currentProvider);
        } else {
            return false;
        }
    }

    /**
     * True while recording (1) or paused (2); onFragmentDestroy stops the service only when this
     * is false.
     */
    private boolean isNeedToStopService(){
        // 仅当骑行过程中才不需要停止
        return ridingStatus == 1 || ridingStatus == 2;
    }

    /**
     * 记录已经结束，接收数据
     * **/
    private void onRideStop(Intent intent){
        // Stops the service through the view, then reads the final ids and figures from the stop
        // broadcast; with no extras, nothing else happens.
        mIView.stopService();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            recordFileName = bundle.getString("recordFileName");
            localRecordId = bundle.getString("localRecordId");
            boolean isStarted = bundle.getBoolean("isStarted", false);
            double rideDistance = bundle.getDouble("distance", 0);

            // 防止出现位移很短导致跑步数据丢失的bug，位移短直接删除，不传服务器了
            if (isStarted && rideDistance > 100) {
                Record record = SportRecord
                        .readRecordFromFile(recordFileName, true);
                if (record != null) {

                    //先查询，再进行update的原因是因为这个条目已经存在了
                    Record _r = LitePal.where("localrecordid = ?",
                            localRecordId)
                            .findFirst(Record.class);
                    if (_r != null) {
                        //更新已经计算好的记录信息
                        _r.setRecordId(record.getRecordId());
                        _r.setRecordFileName(record.getRecordFileName());
                        _r.setPhotos(record.getPhotos());
                        _r.setScore(record.getScore());
                        _r.setMaxSpeed(record.getMaxSpeed());
                        _r.setDistance(record.getDistance());
                        _r.setDuration(record.getDuration());
                        _r.setCalories(record.getCalories());
                        _r.setSumHeightDistance(record
                                .getSumHeightDistance());
                        _r.setDeviceType(record.getDeviceType());
                        _r.setLocalRecordId(record.getLocalRecordId());
                        _r.save();
                    } else {
                        //自动补全空字段
                        record.setLocalRecordId(localRecordId);
                        record.setRecordFileName(recordFileName);
                        record.setPhotos("");
                        record.setRecordId(0L);
                        record.save();
                    }
                }
                // The upload is attempted even when the record file could not be read.
                uploadRecord(localRecordId);
            }else{
                SportRecord.deleteRecordFile(recordFileName);
                mIView.showToast(mIView.getResString(R.string.ride_data_is_not_finish));
                mIView.returnToMainPage();
            }
        }
    }

    /**
     * Without a network connection, this goes straight to the failure result page. The listener is
     * attached before the upload starts so that no callback is missed.
     */
    private void uploadRecord(String localRecordId)
    {
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            toRecordResultPageFailed(mIView.getResString(R.string.ride_record_upload_net_error));
            return;
        }
        recordUploader.setRecordUploadListener(uploadListener);
        recordUploader.checkUploadRecord();
        recordUploader.startUploadingOneRecord(localRecordId);
    }

    /**
     * Never reset in this class, so for the presenter's lifetime only the first success or failure
     * opens the result page.
     */
    private boolean isUploadResultHandled = false;
    private void toRecordResultPageFailed(String msg)
    {
        if (!isUploadResultHandled)
        {
            isUploadResultHandled = true;
            mIView.showToast(msg);
            // A failure passes zeros and empty strings; recordId 0 also skips the home refresh
            // event.
            toRecordResultPage(0, 0, "", 0, 0, "","");
        }
    }

    private void toRecordResultPageOK(RecordUploadResult result) {
        if (!isUploadResultHandled)
        {
            isUploadResultHandled = true;
            mIView.showToast(mIView.getResString(R.string.ride_record_upload_success));
            // Rank turned into a percentage: rank 1 of 10 gives 1 - 0/10 = 1, so 100; rank 3 of 10
            // gives 0.8, so 80; rank 10 of 10 gives 0.1, so 10.
            double ratio = 1 - (result.getRouteRank() - 1.0) / result.getRecordNumInRoute();
            long ratio1 = Math.round(ratio * 100);
            toRecordResultPage(result.getRecordId(), result.getRouteId(), result.getRouteName(), result.getRouteRank(), ratio1, result.getTrackMap(),result.getStreamId());
        }
    }

    /**
     * A successful upload posts a type 3 HomeEvent so the home screen reloads. A 200 ms wait on
     * the main thread gives subscribers time to handle it before this screen opens the record page
     * and finishes. The timer handle replaces the shared disposable field.
     */
    private void toRecordResultPage(long recordId, int routeId, String routeName, int routeRank, long routeRankRatio, String trackMap,String streamId)
    {
        if (mIView == null) return;

        // 如果成功了轨迹，提示主页重新加载动态
        if (recordId > 0){
            HomeEvent event = new HomeEvent();
            event.setType(3);
            EventBus.getDefault().post(event);
        }

        // 延迟200MS以执行EventBus事件
        disposable = Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    Intent intent = new Intent();
                    intent.putExtra("recordFileName", recordFileName);
                    intent.putExtra("localRecordId", localRecordId);
                    intent.putExtra("recordId", recordId);

                    intent.putExtra("routeId", routeId);
                    intent.putExtra("routeName", routeName);
                    intent.putExtra("routeRank", routeRank);
                    intent.putExtra("routeRankRatio", routeRankRatio);
                    intent.putExtra("trackMap", trackMap);
                    intent.putExtra("streamId",streamId);
                    // The ride is over, so the home screen should not show it as paused.
                    HomeFragment.isPause = false;
                    mIView.startNewActivity(RideRecordActivity.class, intent);
                    mIView.finish();
                });
    }
}
