/*
 * Hosts the app's four bottom-tab screens and a central ride button, and hands permission checks,
 * FCM token setup, medal checks and activity results to the presenter. initView either creates the
 * four root fragments and loads them into one container, or, on a restore, looks up the ones
 * already re-created; the bottom bar then switches which one is shown. onResume reads static ride
 * flags on HomeFragment and a stored local ride record id to reopen the ride screen and choose the
 * ride button's look. Exiting takes two back presses within two seconds, and during a ride or
 * recording a press sends the user to the home screen instead.
 */
package cn.cydavex.blackbirdinternational.module.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.main.MainContract;
import cn.cydavex.blackbirdinternational.module.book.fragment.BookRootFragment;
import cn.cydavex.blackbirdinternational.module.device.fragment.DeviceRootFragment;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeFragment;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeRootFragment;
import cn.cydavex.blackbirdinternational.module.more.fragment.MoreRootFragment;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideActivity;
import cn.cydavex.blackbirdinternational.module.ride.service.RecordService;
import cn.cydavex.blackbirdinternational.presenter.main.MainPresenter;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.helper.BottomNavigationViewHelper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import me.yokeyword.fragmentation.SupportFragment;

public class MainActivity extends BaseMvpCompatActivity<MainContract.AbstractMainPresenter>
        implements MainContract.IMainView {

    private static final String TAG = "MainActivity";

    @BindView(R.id.bottom_bar)
    BottomNavigationView bottomBar;
    @BindView(R.id.btn_ride)
    Button btnRide;

    /**
     * Indexed by tab slot: 0 home, 1 road book, 2 device, 3 more. onItemSelected and both branches
     * of initView rely on this order.
     */
    private SupportFragment[] mFragments = new SupportFragment[4];

    /**
     * Time in milliseconds of the back press that armed the exit window. Starting at 0 means the
     * first press can never fall inside the two-second window.
     */
    private long keyBackTime = 0;

    @Override
    public BasePresenter initPresenter() {
        // The presenter comes from MainPresenter.getInstance rather than from a new object made
        // for each activity.
        return MainPresenter.getInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Google Play services prompts the user to install or update itself when needed. This runs
        // before the presenter sets up the FCM token.
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        api.makeGooglePlayServicesAvailable(this);

        mPresenter.initFcmToken();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Shift mode is disabled through the helper, and a plain white drawable replaces the bar's
        // default background.
        BottomNavigationViewHelper.disableShiftMode(bottomBar);
        bottomBar.setBackground(new ColorDrawable(Color.WHITE));

        // On a fresh start all four fragments are created. Loading them together with index 0
        // makes home the visible tab and keeps the other three hidden.
        if (savedInstanceState == null) {
            mFragments[0] = HomeRootFragment.newInstance();
            mFragments[1] = BookRootFragment.newInstance();
            mFragments[2] = DeviceRootFragment.newInstance();
            mFragments[3] = MoreRootFragment.newInstance();

            loadMultipleRootFragment(R.id.fl_container, 0,
                    mFragments[0],
                    mFragments[1],
                    mFragments[2],
                    mFragments[3]);
        } else {
            // Restored state: look up the fragments the framework has already re-created
            mFragments[0] = findFragment(HomeRootFragment.class);
            mFragments[1] = findFragment(BookRootFragment.class);
            mFragments[2] = findFragment(DeviceRootFragment.class);
            mFragments[3] = findFragment(MoreRootFragment.class);
        }

        // Returning true tells BottomNavigationView to mark the tapped item as selected.
        bottomBar.setOnNavigationItemSelectedListener(item -> {
            onItemSelected(item);
            return true;
        });

        mPresenter.checkPermissions(this);
    }

    private void onItemSelected(MenuItem item) {

        // Menu ids do not follow slot order: road book is slot 1 and device is slot 2. An id not
        // listed here changes nothing.
        switch (item.getItemId()) {
            case R.id.main_menu_device:
                LogUtil.e(TAG, "main_menu_device");
                showHideFragment(mFragments[2]);
                break;
            case R.id.main_menu_home:
                LogUtil.e(TAG, "main_menu_home");
                showHideFragment(mFragments[0]);
                break;
            case R.id.main_menu_more:
                LogUtil.e(TAG, "main_menu_more");
                showHideFragment(mFragments[3]);
                break;
            case R.id.main_menu_road_book:
                LogUtil.e(TAG, "main_menu_road_book");
                showHideFragment(mFragments[1]);
                break;
        }
    }

    @OnClick({R.id.btn_ride, R.id.ll_btn_ride})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_ride:
                // Starting a ride goes through the presenter's location-permission check instead
                // of opening the ride screen directly.
                mPresenter.checkLocationPermission(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When no ride animation is running but a local ride record id is still stored,
        // RideActivity is started again. CLEAR_TOP clears any activities stacked above an existing
        // instance of it in the task.
        if (!HomeFragment.isAnimationStart) {
            if (!StringUtil.isEmpty(ShareUtil.getRideLocalRecordId(this))) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(RideActivity.class, intent);
            }
        }
        // The pause state wins over riding: if both flags are set, the pause background is used.
        if (HomeFragment.isPause) {
            btnRide.setBackgroundResource(R.drawable.ripple_main_start_btn_pause);
        } else if (HomeFragment.isAnimationStart) {
            btnRide.setBackgroundResource(R.drawable.ripple_main_start_btn_riding);
        } else {
            btnRide.setBackgroundResource(R.drawable.ripple_main_start_btn);
        }

        if (mPresenter != null) {
            mPresenter.checkAllMedals();
        }
    }

    @Override
    public void showSnackBarShort(String message) {
        super.showSnackBarShort(bottomBar, message);
    }

    @Override
    public String getResString(int id) {
        return this.getString(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter handles the result first, and the superclass dispatch runs after it.
        if (mPresenter != null) {
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Auto-repeated events from a held back key skip this branch and go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long current = System.currentTimeMillis();
            // Example: a press at 10000 ms stores keyBackTime = 10000. A second press at 11500 ms
            // is below 12000, so the app exits. A second press at 12500 ms instead re-arms the
            // window.
            if (current < keyBackTime + 2000) {
                // During a ride or recording, even a quick second press only brings up the home
                // screen and does not finish the activities.
                if (HomeFragment.isAnimationStart || RecordService.isRecording) {
                    showShortToast(getString(R.string.main_key_down_running_tip));
                    // 启动
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                } else {
                    super.finishAll();
                }
            } else {
                keyBackTime = System.currentTimeMillis();
                if (HomeFragment.isAnimationStart || RecordService.isRecording) {
                    showShortToast(getString(R.string.main_key_down_running_tip));
                    // 启动
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                } else {
                    showShortToast(getString(R.string.main_key_down_exit));
                }
            }
        } else {
            super.onKeyDown(keyCode, event);
        }

        // The method returns false on every path, including when the back key was handled above.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
