/*
 * Lists ChildRecord entries, showing each one's start time, duration and distance in km. add and
 * addAll skip null input and append to mAppList, and clear empties it; none of the three notifies
 * the list, so callers must call notifyDataSetChanged afterwards. remove notifies by itself.
 * getView recycles rows through a ViewHolder stored in each view's tag.
 */
package cn.cydavex.blackbirdinternational.module.segment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.record.bean.ChildRecord;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildRecordAdapter
extends BaseAdapter
{
    private LayoutInflater mInflater;
    private static String TAG = ChildRecordAdapter.class.getSimpleName();
    private List<ChildRecord> mAppList;
    private Context context = null;
    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder
    {
        LinearLayout content;
        TextView    childRecordStartTime;
        TextView    childRecordDuration;
        TextView    childRecordDistance;

    }

    public ChildRecordAdapter(Context c)
    {
        mAppList = new ArrayList<ChildRecord>();
        context  = c;
        mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear()
    {
        if(mAppList != null)
        {
            mAppList.clear();
        }
    }

    public void add( ChildRecord cr)
    {
        if(cr == null)
        {
            return;
        }
        mAppList.add(cr);
    }

    public void addAll(List<ChildRecord> crs)
    {
        if(crs == null)
        {
            return;
        }
        mAppList.addAll(crs);

    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift for every row after a remove.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only when a new row is inflated; for a recycled view it is
        // replaced by the tagged one.
        ViewHolder holder = new ViewHolder();
        if(convertView == null){
            mInflater = LayoutInflater.from(context);
            // Passing the parent with false applies the list's layout params without attaching the
            // row, since the list attaches it.
            convertView = mInflater.inflate(R.layout.item_child_record, parent, false);
            holder.content = convertView.findViewById(R.id.child_record_content);
            holder.childRecordStartTime = convertView.findViewById(R.id.child_record_start_time);
            holder.childRecordDuration = convertView.findViewById(R.id.child_record_duration);
            holder.childRecordDistance = convertView.findViewById(R.id.child_record_distance);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        ChildRecord childRecord = mAppList.get(position);
        // A null entry leaves whatever text the recycled view last showed.
        if(childRecord != null)
        {
            // Divides the raw distance by 1000 before adding "km", so 12345 becomes 12.345, which
            // is passed to doubleRound with 2.
            holder.childRecordDistance.setText(PublicUtils.doubleRound((double)childRecord.getDistance() / 1000,2) + "km");
            holder.childRecordDuration.setText(PublicUtils.secondToString(childRecord.getDuration()));
            holder.childRecordStartTime.setText(childRecord.getStartTime());
        }

        // Set in both branches because recycled views keep their old background; only the final
        // row has no bottom border.
        if (position == getCount() - 1) {
            holder.content.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
        }else {
            holder.content.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
        }

        return convertView;
    }

    /**
     * Uses ArrayList removal, so an out-of-range position throws; on success it notifies the list
     * itself.
     */
    public void remove(int position){
        mAppList.remove(position);
        notifyDataSetChanged();
    }


}
