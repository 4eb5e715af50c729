/*
 * Shows a list of user record segments, one row per segment, with its name and its duration as
 * formatted by PublicUtils.secondToString2. Callers fill the list with addItem or empty it with
 * clear. Neither method notifies the attached list view, so callers must call notifyDataSetChanged
 * before the rows change on screen. getView inflates the row layout only for a fresh row and keeps
 * its two text views in a ViewHolder stored as the view's tag.
 */
package cn.cydavex.blackbirdinternational.module.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordCropSegmentAdapter extends BaseAdapter {
    private Context context;
    //原始数据
    private List<UserRecordSegment> mAppList = new ArrayList<>();
    private LayoutInflater mInflater;

    public RecordCropSegmentAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(UserRecordSegment appBean) {
        mAppList.add(appBean);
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
        // The row id is just the position, so ids shift whenever items are added or the list is
        // cleared.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserRecordSegment appBean = mAppList.get(position);
        ViewHolder holder = new ViewHolder();
        // Only a fresh row is inflated and wired up. A recycled row already carries its holder in
        // its tag, and that holder replaces the one created just above.
        if (convertView == null) {
            mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.record_crop_segment_item, null);
            holder.segmentName = (TextView) convertView.findViewById(R.id.crop_segment_name);
            holder.segmentDuration = (TextView) convertView.findViewById(R.id.crop_segment_score_val);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.segmentName.setText(appBean.getSegmentName());
        String text = PublicUtils.secondToString2(appBean.getDuration());
        holder.segmentDuration.setText(text);
        return convertView;
    }

    private class ViewHolder {
        // 名称
        TextView segmentName;
        // 数值
        TextView segmentDuration;
    }
}
