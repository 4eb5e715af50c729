/*
 * Shows scanned devices as list rows, each with the device's name, its raw RSSI number, a
 * connected label and a signal icon picked from the RSSI. setData replaces the whole list and
 * refreshes the view. clear and addOneData change the list without notifying, so a caller using
 * them must call notifyDataSetChanged afterwards. getView reuses recycled row views through a
 * ViewHolder stored as the view's tag.
 */
package cn.cydavex.blackbirdinternational.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceScanned;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表适配器
 *
 */
public class BikeComputerDeviceAdapter extends BaseAdapter {
    /**
     * The adapter's own list: setData copies the caller's entries into it, so later changes to the
     * caller's list don't show here, though the items themselves are shared.
     */
    protected List<DeviceScanned> mData = new ArrayList<>();
    protected LayoutInflater layoutInflater;
    protected Context mContext;

    public BikeComputerDeviceAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * A null argument leaves the list empty rather than failing.
     */
    public void setData(List<DeviceScanned> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }


    /**
     * Null entries are skipped and no refresh is triggered; duplicates are not checked.
     */
    public void addOneData(DeviceScanned data) {
        if (data != null) {
            mData.add(data);
        }
    }

    public void clear() {
        mData.clear();
    }

    @Override
    public DeviceScanned getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets its child views looked up once and cached in the tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_device_list, null);
            viewHolder.mTextViewDeviceName = (TextView) convertView.findViewById(R.id.item_device_name);
            viewHolder.mTextViewRssi = (TextView) convertView.findViewById(R.id.item_device_rssi);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.item_device_layout);
            viewHolder.signalView = (ImageView) convertView.findViewById(R.id.device_signal);
            viewHolder.tvDeviceStatus = (TextView) convertView.findViewById(R.id.tv_device_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTextViewDeviceName.setText(mData.get(position).getDeviceName());
        viewHolder.mTextViewRssi.setText(String.valueOf(mData.get(position).getRssi()));

        // Only status 1 shows the connected label. Any other value sets empty text, which also
        // clears a label left over from a recycled row.
        if (mData.get(position).getStatus() == 1) {
            viewHolder.tvDeviceStatus.setText(R.string.device_status_connected);
        } else {
            viewHolder.tvDeviceStatus.setText("");
        }

        // The RSSI's absolute value picks one of five icons, with higher values giving
        // lower-numbered drawables. For example, -95 gives 95 and device_signal_1, -65 gives 65
        // and device_signal_3, -45 gives device_signal_4, and -30 gives device_signal_5.
        int signalIntensity = Math.abs(mData.get(position).getRssi());
        if (signalIntensity > 90) {
            viewHolder.signalView.setImageResource(R.drawable.device_signal_1);
        } else if (signalIntensity > 70) {
            viewHolder.signalView.setImageResource(R.drawable.device_signal_2);
        } else if (signalIntensity > 50) {
            viewHolder.signalView.setImageResource(R.drawable.device_signal_3);
        } else if (signalIntensity > 40) {
            viewHolder.signalView.setImageResource(R.drawable.device_signal_4);
        } else {
            viewHolder.signalView.setImageResource(R.drawable.device_signal_5);
        }

        // The last row gets a background without a border; every other row gets a bottom border
        // inset on the left.
        if (getCount() - 1 == position) {
            viewHolder.layout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
        } else {
            viewHolder.layout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
        }

        return convertView;
    }

    private static final class ViewHolder {
        private TextView mTextViewDeviceName;
        private TextView mTextViewRssi;
        private LinearLayout layout;
        private ImageView signalView;
        private TextView tvDeviceStatus;
    }

}
