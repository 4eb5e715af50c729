/*
 * Hosts the ride screen: a two-page pager of ride data and device data, floating buttons for
 * riding/pause, camera and track map, and a press-to-complete stop view. It acts as the passive
 * view of an MVP pair. Clicks, RideEvent key events from EventBus and lifecycle callbacks are
 * forwarded to the presenter obtained from RideRootPresenter.getInstance(); the camera click goes
 * through only after a permission grant. The presenter calls back the IRideView methods to swap
 * the riding/pause icon, show or hide the stop view, open location settings, broadcast record
 * commands or stop RecordService. EventBus registration made in initParam is undone in onDestroy.
 */
package cn.cydavex.blackbirdinternational.module.ride.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.ride.RideConstant;
import cn.cydavex.blackbirdinternational.contract.ride.RideRootContract;
import cn.cydavex.blackbirdinternational.event.ride.RideEvent;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.ride.service.RecordService;
import cn.cydavex.blackbirdinternational.presenter.ride.RideRootPresenter;
import cn.cydavex.blackbirdinternational.ui.custom.RideMiniFloatingActionButton;
import cn.cydavex.blackbirdinternational.ui.custom.RideStopRecordView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.adapter.BaseViewPagerFragmentNoTitleAdapter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <pre>
 *     desc  骑组相关的页面跳转
 * </pre>
 */

public class RideRootFragment extends BaseMvpCompatFragment<RideRootContract.AbstractRideRootPresenter>
        implements RideRootContract.IRideView {
    private static final String TAG = "RideRootFragment";
    /**
     * Filled by RideRootFragment_ViewBinding and set back to null by its unbind, like the other
     * bound views below.
     */
    @BindView(R.id.img_btn_back)
    ImageButton imgBtnBack;

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    //骑行/暂停
    @BindView(R.id.fab_ride_riding_or_pause)
    RideMiniFloatingActionButton fabRideRidingOrPause;
    //停止记录按钮
    @BindView(R.id.view_ride_stop)
    RideStopRecordView viewRideStop;
    //相机
    @BindView(R.id.fab_ride_camera)
    RideMiniFloatingActionButton fabRideCamera;
    //轨迹地图
    @BindView(R.id.fab_ride_location)
    RideMiniFloatingActionButton fabRideLocation;
    //骑组数据显示界面

    private RideDataFragment rideDataFragment;
    private RideDataDeviceFragment rideDataDeviceFragment;

    /**
     * Stores both ints under the keys runningMode and serviceStatus; initParam later hands the
     * whole argument bundle to the presenter.
     */
    public static RideRootFragment newInstance(int runningMode, int serviceStatus) {
        RideRootFragment fragment = new RideRootFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("runningMode", runningMode);
        bundle.putInt("serviceStatus", serviceStatus);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public BasePresenter initPresenter() {
        return RideRootPresenter.getInstance();
    }


    @Override
    public void initParam() {
        super.initParam();
        // Registering here lets onKeyPress receive RideEvent posts; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        mPresenter.initParam(getArguments());
    }

    @Override
    public int getLayoutId() {
        return R.layout.ride_fragment_root;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // List order fixes the page index: 0 is the ride data page and 1 the device page. Both are
        // also kept in fields so updateRideView can push each update to both pages.
        List<Fragment> fragmentList = new ArrayList<>();

        rideDataFragment = RideDataFragment.newInstance();
        rideDataDeviceFragment = RideDataDeviceFragment.newInstance();

        fragmentList.add(rideDataFragment);
        fragmentList.add(rideDataDeviceFragment);

        BaseViewPagerFragmentNoTitleAdapter adapter = new BaseViewPagerFragmentNoTitleAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        //默认显示第一页
        viewPager.setCurrentItem(0, false);
        fabRideLocation.setClickListener(() -> mPresenter.goToRideTrackMap());
        // Requests CAMERA through XXPermissions; the presenter's goToWaterImageActivity runs only
        // when allGranted is true, so a denial ends the click with no further action.
        fabRideCamera.setClickListener(() -> XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request((permissions, allGranted) -> {
                    if (allGranted) {
                        mPresenter.goToWaterImageActivity(mActivity);
                    }
                }));

        fabRideRidingOrPause.setClickListener(() -> mPresenter.onRecordBreakClick(mActivity));
        // Completing a press on the stop view ends the recording through finishRecording.
        viewRideStop.setOnPressCompletedListener(this::finishRecording);
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter.initData();
    }



    /**
     * The three ids get debounced click listeners in the ViewBinding class, and all of them land
     * here.
     */
    @OnClick({R.id.img_btn_back, R.id.img_btn_team_location, R.id.img_btn_set})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                mPresenter.onBackPress();
                break;
            case R.id.img_btn_set:
                mPresenter.goToRideSetActivity();
                break;
            case R.id.img_btn_team_location:
                mPresenter.showTeamLocationDialog(mActivity);
                break;
            default:
                break;
        }
    }


    /**
     * Type 1 is handled like the back button and type 2 calls waterImageMark; any other type is
     * ignored.
     */
    @Subscribe
    public void onKeyPress(RideEvent event) {
        if (event.getType() == 1) {
            mPresenter.onBackPress();
        } else if (event.getType() == 2) {
            mPresenter.waterImageMark();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, passing the host activity the presenter needs.
        mPresenter.onFragmentStart(mActivity);
    }

    @Override
    public void returnToMainPage() {
        mPresenter.goToMainPage();
    }

    @Override
    public void showCustomDialog(String title) {
        showCustomLoadingDialog(title);
    }

    @Override
    public void closeCustomDialog() {
        closeCustomLoadingDialog();
    }

    /**
     * Called by the presenter through the view interface, then routes back into the presenter with
     * the activity.
     */
    @Override
    public void pauseRecording() {
        mPresenter.pauseRecordingByUser(mActivity);

    }

    public void finishRecording() {
        mPresenter.finishRecordingByUser();
    }

    /**
     * Icon mapping across the status methods below: this one, setRlRideBreakVisible,
     * showBreakStopView and showRecordStatusRunningView set the pause icon;
     * showServiceStatusNewView, showRecordStatusIdleView and showRecordStatusBreakView set the
     * stop icon; showBreakPauseView and showRecordStatusPauseView set the start icon.
     */
    @Override
    public void showStartRideVisible() {
        LogUtil.e(TAG, "showStartRideVisible");

        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_pause);
    }

    @Override
    public void startLocationSetView() {
        //让用户去开启定位
        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), RideConstant.LOCATION_SET_REQUEST_CODE);
    }


    @Override
    public void updateRideView(Intent intent) {
        // Both page fields are assigned in initView. An update arriving before that is dropped
        // instead of throwing.
        if (rideDataFragment != null) {
            rideDataFragment.updateView(intent);
        }
        if (rideDataDeviceFragment != null) {
            rideDataDeviceFragment.updateView(intent);
        }
    }

    @Override
    public void sendRecordCommand(int command) {
        // The int command goes in the command extra. setPackage restricts delivery to receivers in
        // this app that listen for the action string below.
        Intent intent = new Intent();
        intent.putExtra("command", command);
        intent.setPackage(mActivity.getPackageName());
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        mActivity.sendBroadcast(intent);
    }


    @Override
    public void setRlRideBreakVisible() {
        LogUtil.e(TAG, "setRlRideBreakVisible");

        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_pause);
    }

    @Override
    public void showServiceStatusNewView() {
        LogUtil.e(TAG, "showServiceStatusNewView");
        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_stop);
    }

    @Override
    public void showBreakPauseView() {
        LogUtil.e(TAG, "showBreakPauseView");
        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_start);
    }

    @Override
    public void showStopView() {
        // Paired with goneStopView. showRecordStatusPauseView also makes this view visible.
        viewRideStop.setVisibility(View.VISIBLE);
    }


    @Override
    public void showBreakStopView() {
        LogUtil.e(TAG, "showBreakStopView");

        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_pause);
    }

    @Override
    public void goneStopView() {
        viewRideStop.setVisibility(View.GONE);
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public void showRecordStatusIdleView() {
        LogUtil.e(TAG, "showRecordStatusIdleView");

        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_stop);
    }

    @Override
    public void showRecordStatusRunningView() {
        LogUtil.e(TAG, "showRecordStatusRunningView");

        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_pause);
    }

    @Override
    public void showRecordStatusPauseView() {
        LogUtil.e(TAG, "showRecordStatusPauseView");

        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_start);
        viewRideStop.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRecordStatusBreakView() {
        LogUtil.e(TAG, "showRecordStatusBreakView");

        fabRideRidingOrPause.setImageResource(R.drawable.icon_vector_ride_stop);
    }

    @Override
    public void stopService() {
        //停止
        if (mActivity != null) {
            // Uses an explicit intent naming RecordService and does nothing when mActivity is
            // null.
            Intent i = new Intent(mActivity, RecordService.class);
            mActivity.stopService(i);
        }
    }

    @Override
    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void showGPSDialog() {
        mPresenter.showGPSDialog(mActivity);
    }

    @Override
    public void showRecoverDlg(Record record) {
        mPresenter.showRecoverDlg(mActivity, record);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle forward runs after the super call.
        mPresenter.onFragmentPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onFragmentStop(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onFragmentDestroy(mActivity);
        // The isRegistered check makes unregister run only for a subscriber that initParam
        // actually registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
