/*
 * Keeps BleDeviceSimpleData entries for a device list and draws each as a ble_device_item row with
 * name, signal value, signal icon and a border depending on position. addItem, remove and clear
 * change the list without notifying, so callers refresh the view themselves. getPositionOfItem
 * finds an entry by address and updates its signal in place. A result of -1 is how a device not
 * yet listed can be told apart, since addItem accepts duplicates.
 */
package cn.cydavex.blackbirdinternational.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.ble.BleDeviceSimpleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙BLE设备列表数据适配器
 *
 */
public class DeviceHeartRateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Starts empty. Every list method works on this one instance.
     */
    private List<BleDeviceSimpleData> mAppList = new ArrayList<>();
    private Context context;

    public DeviceHeartRateAdapter(Context c) {
        context = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends without checking for duplicates or notifying.
     */
    public void addItem(BleDeviceSimpleData it) {
        mAppList.add(it);
    }

    public void clear() {
        if (mAppList == null) {
            return;
        }
        mAppList.clear();
    }

    @Override
    public int getCount() {
        return mAppList == null ? 0 : mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList == null ? null : mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids of later rows shift when an entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BleDeviceSimpleData dev = mAppList.get(position);
        // On a recycled view this fresh holder is replaced by the one kept in the view's tag.
        ViewHolder listItemView = new ViewHolder();
        if (convertView == null) {
            mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.ble_device_item, null);
            listItemView.deviceName = convertView.findViewById(R.id.ble_device_name);
            listItemView.mTextViewRssi =  convertView.findViewById(R.id.item_device_rssi);
            listItemView.signalView =  convertView.findViewById(R.id.device_signal);
            listItemView.bleDeviceLayout =  convertView.findViewById(R.id.ble_device_layout);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        listItemView.deviceName.setText(dev.getName());
        listItemView.mTextViewRssi.setText(String.valueOf(dev.getSignalIntensity()));
        // Absolute RSSI picks the icon: above 90 gives device_signal_1, above 70 gives _2, above
        // 50 gives _3, and above 40 gives _4. Anything else gives _5. For example, -52 gives 52
        // and device_signal_3.
        int signalIntensity = Math.abs(dev.getSignalIntensity());
        if (signalIntensity > 90) {
            listItemView.signalView.setImageResource(R.drawable.device_signal_1);
        } else if (signalIntensity > 70) {
            listItemView.signalView.setImageResource(R.drawable.device_signal_2);
        } else if (signalIntensity > 50) {
            listItemView.signalView.setImageResource(R.drawable.device_signal_3);
        } else if (signalIntensity > 40) {
            listItemView.signalView.setImageResource(R.drawable.device_signal_4);
        } else {
            listItemView.signalView.setImageResource(R.drawable.device_signal_5);
        }

        // The last row gets a background without a border, the others a bottom border inset on the
        // left.
        if (position == mAppList.size() - 1) {
            listItemView.bleDeviceLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
        } else {
            listItemView.bleDeviceLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
        }
        return convertView;
    }

    /**
     * i must be a valid index, or List.remove throws IndexOutOfBoundsException. No refresh is
     * triggered.
     */
    public void remove(int i) {
        if (mAppList == null) {
            return;
        }
        mAppList.remove(i);
    }

    /**
     * Compares addresses and stops at the first match. The new rssi is stored on the listed entry.
     * It returns that entry's index, or -1 if there is no match.
     */
    public int getPositionOfItem(BleDeviceSimpleData mDeviceSimpleData, int rssi){
        int position = -1;
        if (mAppList != null) {
            for (int i = 0; i < mAppList.size(); i++) {
                BleDeviceSimpleData mDevice = mAppList.get(i);
                if (mDevice.getAddress().equals(mDeviceSimpleData.getAddress())) {
                    mDevice.setSignalIntensity(rssi);
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private class ViewHolder {
        TextView deviceName;
        TextView mTextViewRssi;
        ImageView signalView;
        RelativeLayout bleDeviceLayout;

    }
}
