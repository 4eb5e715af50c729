/*
 * Lists a user's own records on a segment, one UserRecordSegment per row from mAppList, showing
 * the end time, average speed and duration. The caller supplies the row layout through
 * setResLayoutId, which must happen before the list first asks for a view, and that layout must
 * contain the four ids the holder looks up.
 */
package cn.cydavex.blackbirdinternational.module.segment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class UserRecordSegmentAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater mInflater;
    private List<UserRecordSegment> mAppList = new ArrayList<UserRecordSegment>();

    /**
     * This stays zero until setResLayoutId is called, and getView inflates whatever id it holds.
     */
    private int layoutId;

    public UserRecordSegmentAdapter(Context c) {
        super();
        context = c;
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(UserRecordSegment it) {
        mAppList.add(it);
    }

    /**
     * A null list adds nothing. Neither this method nor addItem or clear notifies the list, so
     * rows change only after notifyDataSetChanged is called.
     */
    public void addAll(List<UserRecordSegment> list) {
        if (list == null) {
            return;
        }
        for (UserRecordSegment it : list) {
            mAppList.add(it);
        }
    }

    public void clear() {
        if (mAppList != null) {
            mAppList.clear();
        }
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public long getItemId(int arg) {
        return arg;
    }

    @Override
    public Object getItem(int i) {
        // A negative index returns null rather than throwing, but an index past the end still
        // throws from the list.
        if (i >= 0) {
            return mAppList.get(i);
        }
        return null;
    }

    public void setResLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The item is read before the view is prepared, so an out-of-range position fails before
        // anything is inflated.
        final UserRecordSegment segment = mAppList.get(i);
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(layoutId, null);
            holder.dateView = (AutofitTextView) view.findViewById(R.id.segment_record_date);
            holder.speedView = (AutofitTextView) view.findViewById(R.id.segment_record_speed);
            holder.timeView = (AutofitTextView) view.findViewById(R.id.segment_record_time);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.team_bean_contribute_history_content);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (null != segment) {
            holder.dateView.setText(segment.getEndTime());
            //取两位小数
            String avgSpeed = PublicUtils.doubleRound(segment.getAvgSpeed() / 1000.0, 2) + "km/h";
            // The speed is divided by 1000.0 and rounded to two places, e.g. 18520 shows
            // 18.52km/h.
            holder.speedView.setText(avgSpeed);
            holder.timeView.setText(PublicUtils.secondToString(segment.getDuration()));

            // Only the last row drops its bottom border; the others keep an inset-left divider.
            if (i == mAppList.size() - 1) {
                holder.contentLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
            } else {
                holder.contentLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
            }

        }
        return view;
    }

    public void remove(int arg) {
        mAppList.remove(arg);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        AutofitTextView dateView;
        AutofitTextView speedView;
        AutofitTextView timeView;
        RelativeLayout contentLayout;
    }
}
