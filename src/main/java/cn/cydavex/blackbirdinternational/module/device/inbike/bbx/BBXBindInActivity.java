/*
 * Screen for a BB18-family device that forwards each of its click handlers and lifecycle steps to
 * the bind presenter, which calls back through the view interface methods here to switch between
 * connecting, disconnected, unbound and bound layouts and to show firmware update progress. The
 * presenter comes from initPresenter and is seeded with the intent extras at the start of
 * initView. Each onStart sets up the BLE connector and DFU recovery, onPause unregisters DFU and
 * onDestroy disconnects. The fixed update archive name goes to every presenter call here that
 * starts, recovers or forces a firmware update.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.device.inbike.DeviceBindContract;
import cn.cydavex.blackbirdinternational.presenter.device.inbike.DeviceBindPresenter;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.qmuiteam.qmui.widget.QMUILoadingView;

/**
 * BB18设备绑定界面
 */

public class BBXBindInActivity extends BaseMvpCompatActivity<DeviceBindContract.AbstractDevicePresenter>
        implements DeviceBindContract.IDeviceBindView {
      private static final String TAG = "BBXBindInActivity";

      @BindView(R.id.bind_in_bike_title) TextView titleView;
      @BindView(R.id.bind_in_bike_battery) TextView batteryView;
      @BindView(R.id.view_loading) QMUILoadingView loadingView;
      @BindView(R.id.img_device_connect_status) ImageView deviceConnectStatusImage;
      @BindView(R.id.tv_device_connect) TextView deviceConnectView;
      @BindView(R.id.bind_in_bike_tips) TextView bindTipView;
      @BindView(R.id.bind_in_bike_layout) RelativeLayout bindingLayout;
      @BindView(R.id.id_isbinding_layout) LinearLayout bondFunctionLayout;
      @BindView(R.id.setting_heart_alarm_value) TextView settingHeartAlarmValue;
      @BindView(R.id.bind_update_layout) RelativeLayout updateLayout;
      @BindView(R.id.bind_version_update_red_icon) ImageView updateRedIcon;
      @BindView(R.id.bind_in_bike_update_tips) TextView updateTipsView;
      @BindView(R.id.btn_disconnect) Button disconnectButton;
      @BindView(R.id.bind_in_bike_logo) ImageView logoImageView;
      @BindView(R.id.setting_bb10s_bike_segment) RelativeLayout segmentLayout;

      private ProgressDialog updateProgressDialog;
      /**
       * Counts long presses on the logo while a bonded device is connected; reset to 0 in onStart
       * and each time the force dialog opens.
       */
      private int forceDfu = 0;
      /**
       * Archive name handed to the presenter for normal, recovery and forced updates alike.
       */
      final String updateFileName = "bb18_current.zip";

      @Override
      protected int getLayoutId() {
            return R.layout.activity_bind_in_bike_bbx;
      }

      @Override
      protected void initView(Bundle savedInstanceState) {
            // Runs first so the presenter holds the launch extras before the long press check or
            // onStart query it.
            mPresenter.initData(getIntent().getExtras());
            // 更新标题
            String title = getString(R.string.device_bb16) + " BB18";
            // The "type" extra picks the title: a value starting with "BB18S" switches it to the
            // BB18S label, any other keeps BB18.
            String deviceType = getIntent().getExtras().getString("type");
            if (deviceType.startsWith("BB18S")) {
                  title = getString(R.string.device_bb16) + "BB18S";
            }
            titleView.setText(title);
            loadingView.setColor(getResources().getColor(R.color.white));
            logoImageView.setOnLongClickListener(new View.OnLongClickListener() {
                  @Override
                  public boolean onLongClick(View view) {
                        if (mPresenter.hasDeviceBond()) {
                              if (mPresenter.isDeviceConnected()) {
                                    // Example: presses one to three raise the count to 3, the
                                    // fourth resets it to 0 and opens the forced update dialog;
                                    // presses while unbonded or disconnected are not counted.
                                    if (forceDfu < 3)
                                          forceDfu += 1;
                                    else {
                                          forceDfu = 0;
                                          mPresenter.showForceDialog(BBXBindInActivity.this, updateFileName);
                                    }
                              }
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                  }
            });
      }

      @Override
      protected void onStart() {
            super.onStart();
            // Each return to the screen restarts the long press count from zero.
            forceDfu = 0;
            LogUtil.e(TAG, "onStart");
            // Runs on every return to the foreground and is matched by unregisterDfu in onPause.
            mPresenter.initBleConnector("BB18");
            mPresenter.startRecoverDFUMode(updateFileName);
      }

      /**
       * The click handlers below take the clicked view, ignore it and forward straight to the
       * presenter.
       */
      public void onClickBack(View view) {
            mPresenter.onClickBack();
      }

      @Override
      public BasePresenter initPresenter() {
            return DeviceBindPresenter.getInstance(this);
      }

      public void disconnectDevice(View view) {
            mPresenter.disconnectDevice();
      }

      public void connectDevice(View view) {
            mPresenter.connectDevice();
      }

      public void onClickToBindDevice(View view) {
            mPresenter.bindDevice();
      }

      public void toCleanDeviceData(View view) {mPresenter.toCleanDeviceData();}

      public void toResetFactory(View view) {mPresenter.toResetFactory();}

      public void onClickToWheelSet(View view) {
            mPresenter.toWheelSetActivity();
      }

      public void onClickToRecord(View view) {
            mPresenter.toRecordActivity();
      }

      public void onClickToSegment(View view) {
            mPresenter.toBBXSegmentListActivity();
      }

      public void onClickToUISetting(View view) {
            mPresenter.toUISettingActivity();
      }

      public void onClickToSystemSetting(View view) {
            mPresenter.toSystemSettingActivity();
      }

      /**
       * 断开设备连接
       */
      private void releaseConnectorAndDevice() {
            mPresenter.disconnectDevice();
      }

      @Override protected void onDestroy() {
            // Leaving the screen always drops the device link, whether or not the user pressed
            // disconnect.
            releaseConnectorAndDevice();
            super.onDestroy();
      }

      @Override
      public void hideCustomDialog() {
            closeCustomLoadingDialog();
      }

      @Override
      public void showCustomDialog(String titleStr) {
            showCustomLoadingDialog(titleStr);
      }

      @Override
      public void showSnackBarLong(String txt) {
            // Long snackbars anchor on bindingLayout, while short ones in showSnackBarShort anchor
            // on the heart alarm value view.
            showSnackBarLong(bindingLayout, txt);
      }

      @Override
      public void updateViewsStatus(boolean isConnect) {
            LogUtil.e(TAG, "updateViewsStatus:" + isConnect);
            // The presenter's live state outranks the argument: when it reports a connection, only
            // the bond state picks the layout. Example: connected and bonded shows the function
            // list and hides the bind prompt; not connected with isConnect false hides both; not
            // connected with isConnect true leaves both as they were.
            if (mPresenter.isDeviceConnected()) {
                  LogUtil.e(TAG, "isDeviceConnected-----");
                  if (mPresenter.hasDeviceBond()) {
                        LogUtil.e(TAG, "hasDeviceBond----- true");
                        bindingLayout.setVisibility(View.GONE);
                        bondFunctionLayout.setVisibility(View.VISIBLE);
                  } else {
                        // 未绑定
                        LogUtil.e(TAG, "hasDeviceBond----- false");
                        bindingLayout.setVisibility(View.VISIBLE);
                        bondFunctionLayout.setVisibility(View.GONE);
                  }
            } else if (!isConnect) {
                  bindingLayout.setVisibility(View.GONE);
                  bondFunctionLayout.setVisibility(View.GONE);
            }
      }

      @Override
      public void showSegmentView() {
            segmentLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public String getResString(int id) {
            return getString(id);
      }

      @Override
      public void updateVersionStatus(int status, String newVersion) {
            // Status 1 means up to date, so the row and tip become unclickable and the red dot
            // hides; status 2 means a newer version exists, so both become clickable and the dot
            // shows; any other value changes nothing.
            if (status == 1) {
                  // 是最新版本
                  updateLayout.setClickable(false);
                  updateTipsView.setClickable(false);
                  updateTipsView.setText(getString(R.string.about_version_is_new) + " " + newVersion);
                  updateRedIcon.setVisibility(View.GONE);
            } else if (status == 2) {
                  // 不是最新版本
                  updateLayout.setClickable(true);
                  updateTipsView.setClickable(true);
                  updateTipsView.setText(getString(R.string.inbike_upgrade_tip_is) + " " + newVersion);
                  updateRedIcon.setVisibility(View.VISIBLE);
            }
      }

      @Override
      public void updateDeviceConnectStatus() {
            // Swaps the spinner for the connected icon and hides the connect prompt.
            loadingView.setVisibility(View.INVISIBLE);
            deviceConnectStatusImage.setImageResource(R.drawable.icon_device_three_connect);
            deviceConnectStatusImage.setVisibility(View.VISIBLE);
            bindTipView.setText(getString(R.string.device_power_connected));
            deviceConnectView.setVisibility(View.INVISIBLE);
      }

      @Override
      public void updateDeviceDisConnectStatus(boolean isConnected) {
            LogUtil.e(TAG, "updateDeviceDisConnectStatus:" + isConnected);
            // Shows the disconnected icon, reveals the connect prompt and hides the disconnect
            // button, then refreshes the layouts with the given flag.
            loadingView.setVisibility(View.INVISIBLE);
            deviceConnectStatusImage.setImageResource(R.drawable.icon_device_three_disconnect);
            deviceConnectStatusImage.setVisibility(View.VISIBLE);
            bindTipView.setText(getString(R.string.device_power_disconnect));
            deviceConnectView.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.GONE);
            updateViewsStatus(isConnected);
      }

      @Override
      public void setTipsViewText(String tips) {
            updateTipsView.setText("");
      }

      @Override public void updateDfuSUcceed() {
            // After a successful update the row is shown again but stays unclickable with the red
            // dot hidden.
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout.setClickable(false);
            updateTipsView.setClickable(false);
            updateRedIcon.setVisibility(View.GONE);
            updateTipsView.setText(getString(R.string.about_version_is_new));
      }

      /**
       * 显示设备正在连接
       */
      @Override
      public void showDeviceConnecting() {
            loadingView.setVisibility(View.VISIBLE);
            deviceConnectStatusImage.setVisibility(View.INVISIBLE);
            bindTipView.setText(getString(R.string.device_connect));
            deviceConnectView.setVisibility(View.INVISIBLE);
      }

      @Override
      public void updateDfuFailed() {
            // A failed update makes the row clickable again so the user can retry.
            updateTipsView.setText(getString(R.string.version_update_retry));
            updateLayout.setClickable(true);
            updateTipsView.setClickable(true);
      }

      /**
       * 获取更新TextView 的文字
       */
      @Override
      public String getUpdateTipsText() {
            return updateTipsView.getText().toString();
      }

      /**
       * 设置升级状态
       */
      @Override
      public void setUpgradeStatus() {
            // Locks the row while updating so no second upgrade can be started from it.
            updateTipsView.setText(getString(R.string.version_updating));
            updateRedIcon.setVisibility(View.GONE);
            updateTipsView.setClickable(false);
            updateLayout.setClickable(false);
      }

      @Override
      public void setHeartAlarmValue(int value) {
            // The empty-string prefix turns the int into text; an int passed alone would be taken
            // as a string resource id.
            settingHeartAlarmValue.setText("" + value);
      }

      @Override
      public void showSnackBarShort(String txt) {
            showSnackBarShort(settingHeartAlarmValue, txt);
      }

      /**
       * 设置心率报警值
       */
      public void showSettingHeartAlarmValueDialog(View view) {
            mPresenter.showSettingHeartAlarmValueDialog();
      }

      @Override
      protected void onPause() {
            // Unregisters DFU before the base pause runs; onStart sets it up again.
            mPresenter.unregisterDfu();
            super.onPause();
      }

      public void upgrade(View view) {
            // Starts the firmware update with the fixed archive name.
            mPresenter.upgrade(updateFileName);
      }
}
