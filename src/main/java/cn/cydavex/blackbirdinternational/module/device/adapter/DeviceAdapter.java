/*
 * Binds BleDeviceSimpleData items to rows built from the layout given to the constructor, showing
 * the name, the signal number and a signal icon. getPositionOfItem finds an existing entry by
 * address and writes a new signal value into it, so a caller can refresh just that row.
 */
package cn.cydavex.blackbirdinternational.module.device.adapter;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.ble.BleDeviceSimpleData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<BleDeviceSimpleData, BaseViewHolder> {

  public DeviceAdapter(int layoutResId,List<BleDeviceSimpleData> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, BleDeviceSimpleData deviceSimpleData) {
    baseViewHolder.setText(R.id.ble_device_name, deviceSimpleData.getName());
    baseViewHolder.setText(R.id.item_device_rssi, String.valueOf(deviceSimpleData.getSignalIntensity()));
    // The same five buckets as the other device lists: for example, -75 gives 75 and
    // device_signal_2.
    int signalIntensity = Math.abs(deviceSimpleData.getSignalIntensity());
    if (signalIntensity > 90) {
      baseViewHolder.setImageResource(R.id.device_signal, R.drawable.device_signal_1);
    } else if (signalIntensity > 70) {
      baseViewHolder.setImageResource(R.id.device_signal, R.drawable.device_signal_2);
    } else if (signalIntensity > 50) {
      baseViewHolder.setImageResource(R.id.device_signal, R.drawable.device_signal_3);
    } else if (signalIntensity > 40) {
      baseViewHolder.setImageResource(R.id.device_signal, R.drawable.device_signal_4);
    } else {
      baseViewHolder.setImageResource(R.id.device_signal, R.drawable.device_signal_5);
    }
  }

  /**
   * Matches on address and stops at the first hit. The rssi argument is written into the stored
   * entry, not into device. It returns -1 when no entry matches and nothing was changed.
   */
  public int getPositionOfItem(BleDeviceSimpleData device, int rssi){
    int position = -1;
    for (int i = 0; i < getData().size(); i++) {
      BleDeviceSimpleData mDevice = getData().get(i);
      if (mDevice.getAddress().equals(device.getAddress())) {
        mDevice.setSignalIntensity(rssi);
        position = i;
        break;
      }
    }
    return position;
  }
}
