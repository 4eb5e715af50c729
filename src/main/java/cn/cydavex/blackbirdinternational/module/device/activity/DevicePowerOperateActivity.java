/*
 * Shows one Bluetooth LE device passed in as the "bleDevice" extra, subscribes to notifications on
 * a fixed service and characteristic of that device, and displays a number read from each
 * notification. initParam reads the device. initView fills in the name, MAC, connection state and
 * save-button label. initData then starts the subscription. The save button toggles whether this
 * device's MAC is the one stored through ShareUtil, which DevicePowerActivity reads to show its
 * saved-device row.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * 描述：功率计
 */
public class DevicePowerOperateActivity extends BaseCompatActivity {

  @BindView(R.id.top_bar) QMUITopBar topBar;
  @BindView(R.id.tv_power_mac) TextView tvPowerMac;
  @BindView(R.id.tv_power_status) TextView tvPowerStatus;
  @BindView(R.id.tv_power_value) TextView tvPowerValue;
  @BindView(R.id.btn_power_mac_save) Button btnPowerMacSave;
  /**
   * Null if the extra was missing; initView then skips all device-specific text.
   */
  private BleDevice bleDevice;

  @Override
  protected int getLayoutId() {
    return R.layout.device_activity_power_operate;
  }

  @Override
  protected void initParam() {
    super.initParam();
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      bleDevice = bundle.getParcelable("bleDevice");
    }
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    if (bleDevice != null) {
      if (!StringUtil.isEmpty(bleDevice.getName())) {
        topBar.setTitle(bleDevice.getName());
      }
      String mac = getString(R.string.device_power_mac) + bleDevice.getMac();
      String status;
      if (BleManager.getInstance().isConnected(bleDevice)) {
        status = getString(R.string.device_power_status_connect);
      } else {
        status = getString(R.string.device_power_status_disconnect);
      }
      tvPowerMac.setText(mac);
      tvPowerStatus.setText(status);
      // The label offers cancelling when this device is the saved one and setting otherwise;
      // saveMac keeps the label in step on each toggle.
      if (bleDevice.getMac().equals(ShareUtil.getDevicePowerMac(this))) {
        btnPowerMacSave.setText(getString(R.string.device_cadence_cancel_first_set));
      } else {
        btnPowerMacSave.setText(getString(R.string.device_cadence_set_prefence));
      }
    }
    topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
        .setOnClickListener(v -> finish());
  }

  @Override
  protected void initData() {
    super.initData();
    // Runs after initParam, so bleDevice has already been read from the extras.
    BleManager.getInstance().notify(bleDevice, "00001818-0000-1000-8000-00805f9b34fb", "00002a63-0000-1000-8000-00805f9b34fb", new BleNotifyCallback() {
      @Override
      public void onNotifySuccess() {
      }

      @Override
      public void onNotifyFailure(BleException exception) {
        showShortToast(getString(R.string.device_power_notfiy_fail));
      }

      @Override
      public void onCharacteristicChanged(byte[] data) {
        // At least four bytes are needed because the value comes from indices 2 and 3.
        if (data != null && data.length >= 4) {
          // Bytes 2 and 3 are read as a little-endian 16-bit value by reversing them into byteData
          // and hex-encoding high byte first: data[2]=0x2C and data[3]=0x01 give "012c", which
          // base-16 parsing turns into 300. Hex encoding treats each byte as unsigned, so results
          // range from 0 to 65535.
          byte byte0 = data[3];
          byte byte1 = data[2];
          byte[] byteData = new byte[2];
          byteData[0] = byte0;
          byteData[1] = byte1;
          String powerNum = HexUtil.encodeHexStr(byteData);
          if (!StringUtil.isEmpty(powerNum)) {
            long value = Long.parseLong(powerNum, 16);
            // A zero reading shows the placeholder string instead of a number.
            if (value < 1) {
              tvPowerValue.setText(getResources().getString(R.string.value_null_long));
            } else {
              tvPowerValue.setText(String.valueOf(value));
            }
          } else {
            tvPowerValue.setText(getResources().getString(R.string.value_null_long));
          }
        }
      }
    });
  }

  @OnClick(R.id.btn_power_mac_save)
  public void onViewClicked(View view) {
    saveMac();
  }

  /**
   * Works as a toggle: if this device's MAC equals the stored one, the stored MAC is replaced by
   * an empty string and the label switches back; otherwise saveDevicePowerMac stores it. Nothing
   * happens without a device.
   */
  private void saveMac() {//保存功率计mac地址
    if (bleDevice != null) {//设备是否为空
      String deviceMac = ShareUtil.getDevicePowerMac(this);
      if (bleDevice.getMac().equals(deviceMac)) {// 如果本次设置的mac同保存的mac一致则撤销首选设置
        ShareUtil.saveDevicePowerMac(this, "");
        btnPowerMacSave.setText(getString(R.string.device_cadence_set_prefence));
        showShortToast(getString(R.string.device_cadence_has_cancel));
      } else {
        saveDevicePowerMac();
      }
    }
  }

  private void saveDevicePowerMac() {// 保存已获取mac地址的设备
    // Overwrites any previously stored MAC, so only one device is saved at a time; both dialog
    // buttons only dismiss the dialog.
    ShareUtil.saveDevicePowerMac(this, bleDevice.getMac());
    btnPowerMacSave.setText(getString(R.string.device_cadence_cancel_first_set));
    new QMUIDialog.MessageDialogBuilder(this)
        .setTitle(getString(R.string.app_tip))
        .setMessage(getString(R.string.device_power_has_set))
        .addAction(getString(R.string.app_cancel), (dialog, index) -> {
          dialog.dismiss();
        })
        .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
          dialog.dismiss();
        })
        .show();
  }

}
