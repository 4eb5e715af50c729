/*
 * Launch screen that decides where the app goes first. In initParam, a saved local ride record
 * sends the user straight to the ride screen and this screen finishes. Otherwise, initView checks
 * login and opens the main or login screen. The permission path shows an explanation dialog once,
 * asks for phone state, media image and notification permissions, may open notification settings
 * on refusal, and then runs the same login check. A one-step countdown with a skip button also
 * ends at the login screen, and flag stops a second navigation after skip.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.auth.StartContract;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideActivity;
import cn.cydavex.blackbirdinternational.presenter.auth.StartPresenter;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.helper.RxHelper;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 启动页面
 */
public class StartActivity extends BaseMvpCompatActivity<StartContract.AbstractStartPresenter> implements StartContract.IStartView {

    @BindView(R.id.tv_count_down)
    TextView tvCountDown;
    @BindView(R.id.ll_skip)
    LinearLayout llSkip;

    /**
     * 启动页停留时间
     */
    private int mTime = 2;

    /**
     * Kept so that the skip click can dispose the running countdown.
     */
    private Disposable mDisposable;

    /**
     * Set by the skip click. It is volatile so that this write is seen by the countdown's
     * completion callback, which would otherwise open the login screen a second time.
     */
    private volatile boolean flag;

    @Override
    protected int getLayoutId() {
        return R.layout.auth_start_activity;
    }


    @Override
    public BasePresenter initPresenter() {
        return StartPresenter.getInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        //设置状态栏透明
        QMUIStatusBarHelper.translucent(this);
        //设置状态栏黑色字体
        QMUIStatusBarHelper.setStatusBarDarkMode(this);

        String localRecordId = ShareUtil.getRideLocalRecordId(AppApplication.getContext());
        //存在本地数据
        if (!StringUtil.isEmpty(localRecordId)){
            Intent intent = new Intent();
            intent.putExtra("service_status", -1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startNewActivity(RideActivity.class, intent);
            //终止后续操作
            isDoNextMethod=false;
            finish();
        }
    }

    /**
     * 获取当前运行的Activity信息。如果存在的话。
     *
     * @param context 上下文。
     * @return 应用内存在的活动的信息。如果没有发现，返回null。
     */
    private static ActivityManager.RunningTaskInfo getRunningTaskInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getSystemService may return null, and in that case no task info is reported.
        if (activityManager != null) {
            // 只取最上层的一个任务
            List<ActivityManager.RunningTaskInfo> fromList = activityManager.getRunningTasks(1);
            // Only one task is requested, so index 0 is the top task.
            return fromList.get(0);
        }
        return null;
    }

    /**
     * 从接口中获取正在运行的Activity名子。
     *
     * @param context 上下文对象。
     * @return 运在运行的Activity名子。
     */
    private static String getCurrentActivityNameFromTaskInfo(Context context) {
        ActivityManager.RunningTaskInfo runningTaskInfo = getRunningTaskInfo(context);
        if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
            return runningTaskInfo.topActivity.getClassName();
        }
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The name is only logged and does not change which screen follows.
        String activityTopName = getCurrentActivityNameFromTaskInfo(StartActivity.this);
        if (activityTopName != null) {
            LogUtil.e("StartActivity", "name:" + activityTopName);
        }
        // Navigation is decided here directly, without waiting for the permission flow.
        checkLoginInfo();
    }

    @Override
    public void requestPermissions() {
        // isAcceptPhoneState records acceptance on its first call. As a result, only that first
        // call leads to the explanation dialog, and later calls go straight to the system request.
        boolean isAccept = isAcceptPhoneState(this);
        //已经同意过
        if (isAccept) {
            toRequestPermissions();
        } else {
            showAcceptDialog();
        }
    }

    private void showAcceptDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage(getString(R.string.app_accept_phone_state_description));
        // Cancel has no listener, so choosing it starts no permission request and no login check.
        builder.addAction(getString(R.string.app_cancel), null);
        // Accept dismisses the dialog before starting the system permission request.
        builder.addAction(0, getString(R.string.app_accept), QMUIDialogAction.ACTION_PROP_NEGATIVE,
                (dialog, index) -> {
                    dialog.dismiss();
                    toRequestPermissions();
                });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    private void toRequestPermissions() {
        String[] permissions = new String[]{Permission.READ_PHONE_STATE, Permission.READ_MEDIA_IMAGES, Permission.POST_NOTIFICATIONS};
        // The callback receives whether every listed permission was granted, and
        // onPermissionGranted decides what else to show.
        XXPermissions.with(this)
                .permission(permissions)
                .request((permissions1, allGranted) -> onPermissionGranted(allGranted));

    }

    /**
     * 判断是否同意过读取手机状态的说明，首次调用时记录为已同意
     */
    private boolean isAcceptPhoneState(Context context) {
        SharedPreferences shared = context.getApplicationContext().getSharedPreferences("AcceptDescription", Context.MODE_PRIVATE);

        // Returns the stored value before updating it. On the very first call it returns false and
        // then writes true; on every later call it returns true.
        boolean isAccept = shared.getBoolean("acceptPhoneState", false);
        //第一次点击
        if (!isAccept) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("acceptPhoneState", true);
            editor.apply();
        }
        return isAccept;
    }

    private void onPermissionGranted(Boolean allGranted) {
        //是否全部授权
        if (!allGranted) {
            // Any refusal shows a short message, and the flow still continues to the login check.
            showSnackBarShort(llSkip,getResources().getString(R.string.start_permission_refuse));
            //通知权限是否打开
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_DENIED) {
                // The user is sent to settings only when the notification permission in particular
                // is still denied.
                enableNotification();
            }
        }
        //继续走下面的流程
        checkLoginInfo();
    }

    private void enableNotification() {
        // Tries the app's notification settings page first. If starting it throws, the general app
        // details page for this package opens instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            intent.setData(Uri.fromParts("package", getPackageName(), null));

            startActivity(intent);
        }
    }

    /**
     * 用户是否已经登录
     */
    @Override
    public void checkLoginInfo() {
        // Both branches finish this screen, so exactly one destination is opened.
        boolean hasLogin = mPresenter.hasLogin();
        if (hasLogin) {
            goToMainActivity();
        } else {
            goToLoginActivity();
        }
    }

    private void initCountDown() {
        llSkip.setVisibility(View.GONE);

        // Because of take(1), a single tick arrives after one second with value 0. It is mapped to
        // mTime - 0 = 2, and then the stream completes.
        Observable.
                interval(1, TimeUnit.SECONDS)
                //设置循环次数
                .take(1)
                .map(aLong -> mTime - aLong)
                .compose(RxHelper.rxSchedulerHelper())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        String countDown = String.valueOf(aLong);
                        if (tvCountDown != null) {
                            tvCountDown.setText(StringUtil.isEmpty(countDown) ? "" : countDown);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Skip has already navigated, so completion must not open the login screen
                        // again.
                        if (flag) {
                            return;
                        }
                        goToLoginActivity();
                    }
                });
    }

    @Override
    public void goToLoginActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(LoginActivity.class, intent);
        // Finishing removes the launch screen, so pressing back from the new screen does not
        // return to it.
        finish();
    }

    @Override
    public void goToMainActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(MainActivity.class, intent);
        finish();
    }

    @Override
    public void goToRegisterDetailCompleteActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(RegisterDetailCompleteActivity.class, intent);
        finish();
    }

    @OnClick(R.id.ll_skip)
    public void onViewClicked() {
        // Disposing first stops the pending tick, so the countdown cannot run on after the user
        // skips.
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        flag = true;
        goToLoginActivity();
    }

}
