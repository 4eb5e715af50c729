/*
 * Lists fastble BleDevice objects for power devices. Each item_device_power row shows the name,
 * the RSSI number, a signal icon and a colored connected or disconnected label. The connection
 * state is asked of BleManager each time a row is bound, so a change shows only after the list is
 * refreshed. addItem, clear and both remove methods don't notify the view. Removal by device
 * matches on getKey, while getPositionOfItem matches on getMac and copies the new RSSI into the
 * stored entry.
 */
package cn.cydavex.blackbirdinternational.module.device.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 功率设备列表适配器
 *
 */
public class DevicePowerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context = null;
    /**
     * Starts empty. It is the only list every method reads and changes.
     */
    private List<BleDevice> mAppList = new ArrayList<>();

    public DevicePowerAdapter(Context c) {
        context = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends without a duplicate check or refresh.
     */
    public void addItem(BleDevice it) {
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
        // Ids follow position, so they shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BleDevice dev = mAppList.get(position);
        // On a recycled view this new holder is dropped in favor of the one cached in the tag.
        ViewHolder listItemView = new ViewHolder();
        if (convertView == null) {
            mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.item_device_power, null);
            listItemView.deviceName = convertView.findViewById(R.id.ble_device_name);
            listItemView.mTextViewRssi = convertView.findViewById(R.id.item_device_rssi);
            listItemView.mTextViewStatus = convertView.findViewById(R.id.tv_power_status);
            listItemView.signalView = convertView.findViewById(R.id.device_signal);
            listItemView.bleDeviceLayout = convertView.findViewById(R.id.ble_device_layout);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        listItemView.deviceName.setText(dev.getName());
        listItemView.mTextViewRssi.setText(String.valueOf(dev.getRssi()));

        // Absolute RSSI picks one of five icons. For example, -88 gives 88, which is above 70 but
        // not above 90, so device_signal_2 is used. -40 gives 40, which is not above 40, so
        // device_signal_5 is used.
        int signalIntensity = Math.abs(dev.getRssi());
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

        String status;
        // Evaluated at bind time, so a device that connects or drops keeps its old label until the
        // row is drawn again.
        if (BleManager.getInstance().isConnected(dev)) {
            status = "<font color = #19BD9A>" + context.getString(R.string.device_power_connected) + "</font>";
        } else {
            status = "<font color = #EC5330>" + context.getString(R.string.device_power_disconnect) + "</font>";
        }
        // Html.fromHtml turns the font tag into colored text around the localized status string.
        listItemView.mTextViewStatus.setText(Html.fromHtml(status));

        if (position == mAppList.size() - 1) {
            listItemView.bleDeviceLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
        } else {
            listItemView.bleDeviceLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
        }

        return convertView;
    }

    /**
     * i must be in range, or List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int i) {
        if (mAppList == null) {
            return;
        }
        mAppList.remove(i);
    }

    /**
     * Compares getKey values and removes the matching entries, without refreshing the view.
     */
    public void remove(BleDevice bleDevice) {
        for (int i = 0; i < mAppList.size(); i++) {
            BleDevice mBleDevice = mAppList.get(i);
            if (bleDevice.getKey().equals(mBleDevice.getKey())) {
                mAppList.remove(i);
            }
        }
    }

    /**
     * Matches on MAC and stops at the first hit. Unlike the other device lists, the new RSSI is
     * taken from the device argument and copied onto the stored entry. It returns the entry's
     * index, or -1 when it is not listed.
     */
    public int getPositionOfItem(BleDevice device) {
        int position = -1;
        if (mAppList != null) {
            for (int i = 0; i < mAppList.size(); i++) {
                BleDevice mDevice = mAppList.get(i);
                if (mDevice.getMac().equals(device.getMac())) {
                    mDevice.setRssi(device.getRssi());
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
        TextView mTextViewStatus;
        ImageView signalView;
        RelativeLayout bleDeviceLayout;

    }
}
