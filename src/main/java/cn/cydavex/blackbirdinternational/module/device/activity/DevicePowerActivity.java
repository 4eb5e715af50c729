/*
 * Scans over Bluetooth LE for devices that advertise one fixed service UUID, lists the named ones,
 * and on tap connects and opens DevicePowerOperateActivity with the chosen device. initData
 * initializes the shared BleManager and then does one of three things. It scans directly, or it
 * asks the system to enable Bluetooth and scans from onActivityResult on an OK result, or it shows
 * a dialog when LE is unsupported. Scan callbacks fill devicePowerAdapter, and item clicks and
 * connection callbacks pass the device on, remembering it in bleDevice so onDestroy can disconnect
 * it before destroying the BleManager. A MAC stored through ShareUtil makes the rl_has_set row
 * visible, and tapping that row clears it.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.adapter.DevicePowerAdapter;
import cn.cydavex.blackbirdinternational.ui.custom.RippleView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.List;
import java.util.UUID;

/**
 * 描述：功率计
 */
public class DevicePowerActivity extends BaseCompatActivity implements AdapterView.OnItemClickListener {

  private static final String TAG = "DevicePowerActivity";

  @BindView(R.id.top_bar) QMUITopBar topBar;
  @BindView(R.id.ripple_view) RippleView rippleView;
  @BindView(R.id.img_device_searching) ImageView imgDeviceSearching;
  @BindView(R.id.tv_device_not_find) TextView tvDeviceNotFind;
  @BindView(R.id.rl_has_set) RelativeLayout rlHasSet;
  @BindView(R.id.lv_device_power) ListView lvDevicePower;

  private DevicePowerAdapter devicePowerAdapter;
  /**
   * Time of the last list refresh caused by an already-listed device, used to throttle repeat scan
   * results.
   */
  private long lastNotificationTime = 0L;
  /**
   * Last device handed to the operate screen; onDestroy disconnects it.
   */
  private BleDevice bleDevice;

  @Override
  protected int getLayoutId() {
    return R.layout.device_activity_power;
  }

  @Override
  protected void initParam() {
    super.initParam();
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
        .setOnClickListener(v -> finish());
    topBar.setTitle(getString(R.string.device_power_title));
    devicePowerAdapter = new DevicePowerAdapter(this);
    lvDevicePower.setAdapter(devicePowerAdapter);
    lvDevicePower.setOnItemClickListener(this);
  }

  @Override
  protected void initData() {
    super.initData();
    // 扫描功率计设备
    BleManager.getInstance().init(getApplication());
    if (BleManager.getInstance().isSupportBle()) {
      if (BleManager.getInstance().isBlueEnable()) {// 蓝牙打开状态
        initConfigAndScan();
      } else {// 蓝牙没打开就弹出系统的开启蓝牙界面
        Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1 is the value onActivityResult checks before starting the scan.
        startActivityForResult(btIntent, 1);
      }
    } else {
      // Without LE support no scan starts; confirming closes the screen, while cancelling leaves
      // it open with an empty list.
      new QMUIDialog.MessageDialogBuilder(this)
          .setTitle(getString(R.string.app_tip))
          .setMessage(getString(R.string.device_not_support_bluetooth))
          .addAction(getString(R.string.app_cancel), (dialog, index) -> {
            dialog.dismiss();
          })
          .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
            dialog.dismiss();
            finish();
          })
          .show();
    }
    // Depends only on whether a non-empty MAC is stored, not on the scan outcome.
    if (!StringUtil.isEmpty(ShareUtil.getDevicePowerMac(this))) {
      rlHasSet.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The scan rule is installed before scanning so that the service filter and timeout apply to
   * this scan.
   */
  private void initConfigAndScan() {
    initConfig();
    startScanPowerDevice();
  }

  private void initConfig() {
    // Only devices that advertise this service UUID pass the scan filter.
    UUID[] serviceUuids = {UUID.fromString("00001818-0000-1000-8000-00805f9b34fb")};
    BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
        .setServiceUuids(serviceUuids)
        .setScanTimeOut(20000)// 扫描超时
        .build();
    BleManager.getInstance().initScanRule(scanRuleConfig);
  }

  private void startScanPowerDevice() {
    BleManager.getInstance().scan(new BleScanCallback() {
      @Override
      public void onScanStarted(boolean success) {
        showLongToast(getString(R.string.device_power_searching));
      }

      @Override
      public void onScanning(BleDevice device) {
        if (device != null) {
          LogUtil.e(TAG, "名字：" + device.getName() + "\n信号：" + device.getRssi() + "\n" + "key:" + device.getKey() + "\n" + " Mac:" + device.getMac() + "\n" + " Address:" + device.getDevice().getAddress() + "\n");
          // A device not yet in the list (position -1) is added only if it has a non-empty name;
          // unnamed devices are skipped on every sighting and never appear.
          if (devicePowerAdapter.getPositionOfItem(device) == -1) {
            if (!StringUtil.isEmpty(device.getName())) {
              devicePowerAdapter.addItem(device);
              devicePowerAdapter.notifyDataSetChanged();
            }
          } else {
            // Repeat sightings only redraw the list, at most once per 1000 ms: a sighting 1500 ms
            // after the last refresh triggers one, while one at 800 ms does not.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastNotificationTime >= 1000) {//每秒最多刷新一次数据
              devicePowerAdapter.notifyDataSetChanged();
              lastNotificationTime = currentTime;
            }
          }
        }
      }

      @Override
      public void onScanFinished(List<BleDevice> scanResultList) {
        // unbind sets rippleView to null, so it is checked before use in this late callback.
        if (rippleView != null) {
          rippleView.setVisibility(View.INVISIBLE);
        }
        // If the scan ends with no devices, the searching image is swapped for the not-found image
        // and the not-found text is shown.
        if (devicePowerAdapter.getCount() < 1) {
          imgDeviceSearching.setImageResource(R.drawable.icon_device_not_find);
          tvDeviceNotFind.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A device that is already connected goes straight to the operate screen; otherwise
    // connectDevice connects first and opens the screen on success.
    final BleDevice bleDevice = (BleDevice) devicePowerAdapter.getItem(position);
    if (BleManager.getInstance().isConnected(bleDevice)) {
      goToDevicePowerOperateActivity(bleDevice);
    } else {
      connectDevice(bleDevice);
    }
  }

  private void connectDevice(BleDevice bleDevice) {
    if (bleDevice != null) {
      // The loading dialog opened in onStartConnect is closed in each of the fail, success and
      // disconnect callbacks.
      BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
        @Override
        public void onStartConnect() {
          showCustomLoadingDialog(getString(R.string.device_power_connect));
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
          closeCustomLoadingDialog();
          showShortToast(getString(R.string.device_power_connect_fail));
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
          closeCustomLoadingDialog();
          devicePowerAdapter.notifyDataSetChanged();
          goToDevicePowerOperateActivity(bleDevice);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
          closeCustomLoadingDialog();
          // On any disconnect the device is also disconnected through BleManager, and the list is
          // then redrawn.
          if (device != null) {
            BleManager.getInstance().disconnect(device);
          }
          devicePowerAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the enable-Bluetooth request (code 1) with an OK result starts scanning; a refusal
    // leaves the screen without a scan.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {// 蓝牙开启
      initConfigAndScan();
    }
  }

  private void goToDevicePowerOperateActivity(final BleDevice bleDevice) {
    // Stored so onDestroy can disconnect it; only the most recently opened device is tracked.
    this.bleDevice = bleDevice;
    Bundle bundle = new Bundle();
    bundle.putParcelable("bleDevice", this.bleDevice);
    startActivity(DevicePowerOperateActivity.class, bundle);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disconnects the last opened device before destroying the shared BleManager.
    if (bleDevice != null) {
      BleManager.getInstance().disconnect(bleDevice);
    }
    BleManager.getInstance().destroy();
  }

  /**
   * Confirming stores an empty MAC, which initData treats as no saved device, and hides the row.
   */
  @OnClick(R.id.rl_has_set)
  public void onViewClicked() {
    new QMUIDialog.MessageDialogBuilder(this)
        .setTitle(getString(R.string.app_tip))
        .setMessage(getString(R.string.device_power_cancel_confirm))
        .addAction(getString(R.string.app_cancel), (dialog, index) -> {
          dialog.dismiss();
        })
        .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
          dialog.dismiss();
          ShareUtil.saveDevicePowerMac(this, "");
          rlHasSet.setVisibility(View.GONE);
        })
        .show();
  }

}
