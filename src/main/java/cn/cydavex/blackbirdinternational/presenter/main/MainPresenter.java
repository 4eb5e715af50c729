/*
 * Runs the main screen's background medal sync, stores the Firebase push token, and walks the user
 * through location permission, GPS and one-time notices before opening the ride screen. Medal data
 * comes from a chain of three model requests that share one callback: each reply is parsed, cached
 * through HttpCache, and then starts the next request. The ride path runs from the location
 * permission check to the GPS check, then to an optional one-time alert, and ends with
 * RideActivity; a detour to the system location settings resumes through onActivityResult. Several
 * one-time flags in SharedPreferences are set the first time they are read, and onDestroy cancels
 * any pending medal requests.
 */
package cn.cydavex.blackbirdinternational.presenter.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.main.MainContract;
import cn.cydavex.blackbirdinternational.model.main.MainModel;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeFragment;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RidePermissionSetActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideActivity;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MedalUtils;
import cn.cydavex.blackbirdinternational.util.PermissionUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.firebase.messaging.FirebaseMessaging;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONObject;

/**
 * Presenter that relies on the inherited mIModel and mIView; most entry points return early when
 * either is null.
 */
public class MainPresenter extends MainContract.AbstractMainPresenter {

    private Disposable disposable;

    private static final String TAG = "MainPresenter";

    /**
     * Values of the "func" field in server replies; handleMedalsCallBack uses them to tell which
     * step of the medal chain a reply belongs to.
     */
    private static final String GET_MEDALS = "getMedals";
    private static final String GET_MY_MEDALS = "getMyMedals";
    private static final String GET_LEVELS = "getLevels";
    /**
     * Set to true by checkAllMedals when a single-medal id is stored, and read by clearOneMedalId.
     * The shown code only ever assigns true, so once set it stays set for the life of this
     * instance.
     */
    private boolean getOneMedal = false;

    /**
     * Each request in the medal chain gets its own handle, so onDestroy can cancel whichever one
     * is still pending.
     */
    private Disposable checkMedalsDisposable;
    private Disposable checkMyMedalsDisposable;
    private Disposable checkLevelsDisposable;

    /**
     * All three medal requests share this callback. Errors pass null, which makes
     * handleMedalsCallBack return at once, so a failed request ends the chain.
     */
    private SimpleCallBack<String> checkMedalsCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleMedalsCallBack(null);
        }

        @Override
        public void onSuccess(String s) {
            handleMedalsCallBack(s);
        }
    };

    /**
     * Builds a new presenter on every call instead of returning a shared one.
     */
    public static MainPresenter getInstance() {
        return new MainPresenter();
    }

    @Override
    public MainContract.IMainModel getModel() {
        return MainModel.getInstance();
    }

    @Override
    public void onStart() {
    }

    private void goToCheckAllMedals() {
    }

    /**
     * 距上次检查超过30分钟，或有待处理的单个勋章时，检查所有勋章
     */
    @Override
    public void checkAllMedals() {
        if (mIModel == null || mIView == null) {
            return;
        }
        long checkTime = ShareUtil.getCheckAllMedalsTime(AppApplication.getContext());
        long currentTime = System.currentTimeMillis();
        String oneMedalId = ShareUtil.getOneMedalId(AppApplication.getContext());
        // The difference is in milliseconds, and the limit is 30*60*1000 = 1,800,000 ms. For
        // example, with a last check at 0 and now at 2,400,000, the full fetch runs. At 1,200,000,
        // it runs only if a single-medal id is waiting.
        long minutes = (currentTime - checkTime);
        if (minutes > 30 * 60 * 1000L) {
            // Both branches set getOneMedal whenever an id is stored, so clearOneMedalId can clear
            // that id once the my-medals reply arrives.
            if (!StringUtil.isEmpty(oneMedalId)) {
                getOneMedal = true;
            }
            checkMedalsDisposable = mIModel.checkMedals(checkMedalsCallBack);
        } else if (!StringUtil.isEmpty(oneMedalId)) {
            getOneMedal = true;
            checkMedalsDisposable = mIModel.checkMedals(checkMedalsCallBack);
        }
    }

    /**
     * 向firebase获取token，本地尚未保存时才保存
     */
    @Override
    public void initFcmToken() {
        // The token is saved only when none is stored yet, so a later token from Firebase does not
        // replace the first one saved.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        LogUtil.e(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    if (task.getResult() != null) {
                        String token = task.getResult();
                        if (!StringUtil.isEmpty(token)) {
                            String lastToken = ShareUtil.getGetFcmToken(AppApplication.getContext());
                            if (StringUtil.isEmpty(lastToken)) {
                                ShareUtil.saveFcmToken(AppApplication.getContext(), token);
                            }
                        }
                    }
                });
    }

    /**
     * Clears the stored single-medal id by saving an empty string, but only when an id exists and
     * this instance has set getOneMedal.
     */
    private void clearOneMedalId() {
        String oneMedalId = ShareUtil.getOneMedalId(AppApplication.getContext());
        if (!StringUtil.isEmpty(oneMedalId)) {
            if (getOneMedal) {
                ShareUtil.saveOneMedalId(AppApplication.getContext(), "");
            }
        }
    }

    /**
     * Moves the medal chain forward one step, in the order getMedals, getMyMedals, getLevels. Each
     * "ok" reply is cached under its own key and then starts the next request.
     */
    private void handleMedalsCallBack(String s) {
        if (mIModel == null || mIView == null) {
            return;
        }
        // A null reply (from onError) or an empty one ends the chain here.
        if (StringUtil.isEmpty(s)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            // getString throws when "status" or "func" is missing; the catch below swallows it and
            // the chain stops.
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if (status != null && "ok".equals(status)) {
                if (GET_MEDALS.equals(func)) {
                    HttpCache.saveMedalsUrlCache(s, "allMedals");
                    // The check time is updated only after a successful getMedals reply, so a
                    // failed fetch is retried on the next checkAllMedals call.
                    ShareUtil.saveCheckAllMedalsTime(AppApplication.getContext(), System.currentTimeMillis());
                    if (mIModel != null) {
                        checkMyMedalsDisposable = mIModel.checkMyMedals(checkMedalsCallBack);
                    }
                } else if (GET_MY_MEDALS.equals(func)) {
                    LogUtil.e(TAG, "my medal json=" + s);
                    String oldMyMedals = HttpCache.getMedalsUrlCache("myMedals");
                    // Compares the earlier cached my-medals reply with the new one. A non-null
                    // Honor is saved as grant info, using its medal type and icon.
                    Honor honor = MedalUtils.compareMedal(oldMyMedals, s);
                    if (honor != null) {
                        ShareUtil.saveGrantInfo(AppApplication.getContext(), honor.getMedalType(), honor.getMedalIcon());
                    }
                    // The cache is overwritten only after the comparison, so the next comparison
                    // is made against this reply.
                    HttpCache.saveMedalsUrlCache(s, "myMedals");
                    clearOneMedalId();
                    checkLevelsDisposable = mIModel.checkLevel(checkMedalsCallBack);
                } else if (GET_LEVELS.equals(func)) {
                    HttpCache.saveMedalsUrlCache(s, "level");
                }
            } else {
                if (GET_MEDALS.equals(func)) {
                    if (mIModel != null) {
                        checkMyMedalsDisposable = mIModel.checkMyMedals(checkMedalsCallBack);
                    }
                } else if (GET_MY_MEDALS.equals(func)) {
                    checkLevelsDisposable = mIModel.checkLevel(checkMedalsCallBack);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the refusal snackbar only when success is false; true does nothing.
     */
    private void onPermissionGranted(Boolean success) {
        if (!success) {
            mIView.showSnackBarShort(mIView.getResString(R.string.start_permission_refuse));
        }
    }

    /**
     * 检测位置权限
     */
    @Override
    public void checkLocationPermission(MainActivity context) {
        // isAcceptLocation sets its flag as a side effect. On the first call it returns false and
        // the explanation dialog appears; later calls go straight to the permission request.
        if (mIView == null || context == null) {
            return;
        }
        if (isAcceptLocation(context)) {
            toCheckLocationPermission(context);
        } else {
            showAcceptDialog(context);
        }
    }

    @Override
    public void checkPermissions(MainActivity activity) {
        String[] permissions = new String[]{
                Permission.READ_PHONE_STATE,
                Permission.READ_MEDIA_IMAGES,
                Permission.POST_NOTIFICATIONS};

        if (XXPermissions.isGranted(activity, permissions)) {
            return;
        }

        PermissionUtils.showPermissionTip(activity, mIView.getResString(R.string.app_accept_phone_state_description), accept -> {
            if (accept) {
                // If we do not have permission, then we will ask them for it
                XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            onPermissionGranted(false);
                        }
                    }
                });
            } else {
                onPermissionGranted(false);
            }
        });
    }

    /**
     * Cancel only closes the dialog. Because isAcceptLocation has already stored its flag, this
     * dialog is not shown again and the next attempt goes straight to the permission request.
     */
    private void showAcceptDialog(MainActivity context) {
        new QMUIDialog.MessageDialogBuilder(context)
                .setMessage(context.getString(R.string.app_accept_location_description))
                .addAction(context.getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, context.getString(R.string.app_accept), 2, (dialog, index) -> {
                    dialog.dismiss();
                    toCheckLocationPermission(context);
                })
                .show();
    }

    /**
     * Background location is part of the set, so all three permissions must be granted before the
     * GPS check runs. A partial grant leads to the settings guidance dialog.
     */
    private void toCheckLocationPermission(MainActivity context) {
        String[] permissions = new String[]{
                Permission.ACCESS_COARSE_LOCATION,
                Permission.ACCESS_FINE_LOCATION,
                Permission.ACCESS_BACKGROUND_LOCATION
        };
        if (XXPermissions.isGranted(context, permissions)) {
            //权限已经申请成功
            checkGPSEnable(context);
        } else {//无权限 进行权限请求
            //定位权限
            XXPermissions.with(context)
                    // 申请多个权限
                    .permission(permissions)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {//失败通知
                                LogUtil.e(TAG, "未能获得定位权限");
                                showPermissionDenied();//展示被拒绝后的错误原因导向弹窗
                            } else {//全部成功通知
                                LogUtil.e(TAG, "我执行了～");
                                checkGPSEnable(context);
                            }
                        }
                    });
        }
    }

    /**
     * 定位权限被拒绝后的提示框，引导去设置
     */
    public void showPermissionDenied() {
        if (mIView == null) {
            return;
        }
        new QMUIDialog.MessageDialogBuilder(mIView.getActivity())
                .setTitle(mIView.getResString(R.string.ride_set_open_gps_prohibit))
                .setMessage(mIView.getResString(R.string.ride_set_open_gps_prohibit_description))
                .addAction(mIView.getResString(R.string.app_cancel), (dialog1, index) -> dialog1.dismiss())
                .addAction(mIView.getResString(R.string.ride_to_set), (dialog12, index) -> {
                    dialog12.dismiss();
                    //此处没有跳转到权限详情，而是应用列表
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    mIView.startNewActivity(intent);
                })
                .show();
    }

    /**
     * 这里对gps开关做判断，是否可以进入骑行页
     */
    private void checkGPSEnable(MainActivity context) {
        if (isGPSEnable(context)) {
            checkGPSEnableSuccess(context);
        } else {
            showGPSDialog(context);
        }
    }

    /**
     * 去骑行页
     */
    private void goToRideActivity(Context context, int mode) {
        if (mIModel == null || mIView == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("runningMode", mode);
        intent.putExtra("service_status", 0);//给骑行页传入一个状态，来判断是不是页面被暂停过
        mIView.startNewActivity(RideActivity.class, intent);
    }


    private boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled. Only the GPS provider is checked, so
        // network location alone does not pass.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showGPSDialog(MainActivity context) {
        new QMUIDialog.MessageDialogBuilder(context)
                .setTitle(context.getString(R.string.app_tip))
                .setMessage(context.getString(R.string.ride_need_open_location))
                .addAction(context.getString(R.string.app_cancel), (dialog1, index) -> dialog1.dismiss())
                .addAction(0, context.getString(R.string.app_confirm), 2, (dialog, index) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 5 must match the check in onActivityResult, which continues the
                    // ride flow when the user comes back from location settings with GPS on.
                    context.startActivityForResult(intent, 5);
                })
                .create()
                .show();
    }

    /**
     * Takes the user to the ride screen once GPS is on. It is also called from onActivityResult.
     */
    private void checkGPSEnableSuccess(Context context) {
        // 首页动画进行中或已暂停时，直接回到骑行页
        if (HomeFragment.isAnimationStart || HomeFragment.isPause) {
            // A ride already running or paused on the home screen goes straight back to
            // RideActivity with service_status -1, skipping the alerts and the mode choice.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("service_status", -1);//给骑行页传入一个状态，来判断是不是页面被暂停过
            mIView.startNewActivity(RideActivity.class, intent);
        } else {
            // On Android 8.0 and later, the first time through shows the keep-alive dialog, which
            // opens RidePermissionSetActivity instead of starting the ride. Below 8.0, the
            // first-time dialog's button carries on into the ride.
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {//8.0以上版本
                if (isRideAlertKeepLive(context)) {
                    startRideWithModel(context);
                } else {
                    showRideAlertKeepLiveDlg(context);
                }
            } else {
                if (isRideAlertShowed(context)) {
                    startRideWithModel(context);
                } else {
                    showRideAlertDlg(context);
                }
            }
        }
    }

    /**
     * 知道了，位置确认
     */
    private boolean isAcceptLocation(Context context) {
        // Reads the flag and sets it in one step: it returns false only on the first call while
        // the flag is unset, and writes true through apply() so later calls return true.
        SharedPreferences shared = context.getApplicationContext().getSharedPreferences("AcceptDescription",
                Context.MODE_PRIVATE);
        boolean has = shared.getBoolean("acceptLocation", false);
        if (!has) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("acceptLocation", true);
            editor.apply();
        }
        return has;
    }

    /**
     * 后台弹窗确认
     */
    public boolean isRideAlertKeepLive(Context context) {
        // Same read-and-set pattern as isAcceptLocation, using the "ride_alert" preferences, so
        // the keep-alive dialog appears at most once while the flag is stored.
        SharedPreferences shared = context.getApplicationContext().getSharedPreferences("ride_alert",
                Context.MODE_PRIVATE);
        boolean has = shared.getBoolean("ride_keep_live_alerted", false);
        if (!has) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("ride_keep_live_alerted", true);
            editor.apply();
        }
        return has;
    }

    /**
     * 去设置应用保活开关的弹窗
     */
    private void showRideAlertKeepLiveDlg(Context context) {
        // This dialog has only the go-to-settings action and no cancel action.
        new QMUIDialog.MessageDialogBuilder(context)
                .setTitle(mIView.getResString(R.string.ride_important_note))
                .setMessage(mIView.getResString(R.string.ride_set_permission))
                .addAction(0, mIView.getResString(R.string.ride_to_set), 2, (dialog, index) -> {
                    dialog.dismiss();
                    mIView.startNewActivity(RidePermissionSetActivity.class);
                })
                .create()
                .show();
    }

    /**
     * 骑行模式提示是否已展示过
     */
    private boolean isRideAlertShowed(Context context) {
        // Same read-and-set pattern, using the "RideSet" preferences; it decides whether the
        // pre-8.0 ride-mode notice is shown.
        SharedPreferences shared = context.getApplicationContext().getSharedPreferences("RideSet",
                Context.MODE_PRIVATE);
        boolean has = shared.getBoolean("alerted",
                false);
        if (!has) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("alerted", true);
            editor.apply();
        }
        return has;
    }

    private void showRideAlertDlg(Context context) {
        new QMUIDialog.MessageDialogBuilder(context)
                .setTitle(context.getString(R.string.ride_tip_title))
                .setMessage(R.string.ride_mode_notification)
                .addAction(0, context.getString(R.string.ride_tip_know), 2, (dialog, index) -> {
                    dialog.dismiss();
                    startRideWithModel(context);
                })
                .create()
                .show();
    }

    /**
     * A stored riding mode of 0 starts the ride with runningMode 2; any other value starts it with
     * runningMode 1.
     */
    private void startRideWithModel(Context context) {
        int ridingMode = ShareUtil.getRidingMode(context);
        if (ridingMode == 0) {
            goToRideActivity(context, 2);
        } else {
            goToRideActivity(context, 1);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The GPS switch is checked again here, so the flow continues only if location was
        // turned on.
        if (requestCode == 5 && isGPSEnable(context)) {
            checkGPSEnableSuccess(context);
        }
    }

    /**
     * The unnamed disposable is disposed only if it is not already. The three medal handles are
     * cancelled through EasyHttp and set to null, so repeated calls do nothing.
     */
    @Override
    public void onDestroy() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        if (checkMedalsDisposable != null) {
            EasyHttp.cancelSubscription(checkMedalsDisposable);
            checkMedalsDisposable = null;
        }
        if (checkMyMedalsDisposable != null) {
            EasyHttp.cancelSubscription(checkMyMedalsDisposable);
            checkMyMedalsDisposable = null;
        }
        if (checkLevelsDisposable != null) {
            EasyHttp.cancelSubscription(checkLevelsDisposable);
            checkLevelsDisposable = null;
        }
    }
}
