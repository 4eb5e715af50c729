/*
 * Lists a record's matched segments, showing each one's name, time, a question icon for low marks,
 * and a "more" section when the segment id occurs more than once. Tapping that section passes the
 * segment name to callbackInterface. Data is managed as in the other adapters: add and addAll skip
 * null, and only remove notifies. Backgrounds depend on both the row's position and whether its
 * more section is shown.
 */
package cn.cydavex.blackbirdinternational.module.segment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordMapSegmentAdapter
        extends BaseAdapter
{
    private LayoutInflater mInflater;
    private static String TAG = RecordMapSegmentAdapter.class.getSimpleName();
    private List<UserRecordSegment> mAppList;
    private Context context = null;

    /**
     * Must be assigned before any "more" section is tapped, because the click listener calls it
     * without a null check.
     */
    public CallbackInterface callbackInterface;

    public interface CallbackInterface{
        void callbackMethod(String segmentName);
    }
    private class ViewHolder
    {
        LinearLayout content;
        TextView    segmentNameView;
        TextView    segmentValueView;
        ImageView segmentQuestionView;
        LinearLayout segmentMoreView;
        TextView    segmentMoreTitleView;
        LinearLayout   moreContent;

    }

    public RecordMapSegmentAdapter(Context c)
    {

        mAppList = new ArrayList<UserRecordSegment>();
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

    public void add( UserRecordSegment cr)
    {
        if(cr == null)
        {
            return;
        }
        mAppList.add(cr);
    }

    public void addAll(List<UserRecordSegment> crs)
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
        // Stays null unless this row shows its more section; the background choice at the end
        // reads it.
        String moreTitle = null;
        // Used only when a new row is inflated; recycled views bring their tagged holder.
        ViewHolder holder = new ViewHolder();
        if(convertView == null){
            mInflater = LayoutInflater.from(context);
            // Inflated with a null parent, so layout params in the item's root XML are not applied
            // against the list.
            convertView = mInflater.inflate(R.layout.ibike_module_record_map_segment_list_item,null);
            holder.segmentNameView    = (TextView)convertView.findViewById(R.id.segment_title);
            holder.segmentValueView   = (TextView)convertView.findViewById(R.id.segment_rank_value);
            holder.content            = (LinearLayout)convertView.findViewById(R.id.segment_item_content);
            holder.moreContent        = (LinearLayout)convertView.findViewById(R.id.segment_more_content);
            holder.segmentQuestionView= (ImageView) convertView.findViewById(R.id.record_segment_question);
            holder.segmentMoreView    = convertView.findViewById(R.id.segment_item_more);
            holder.segmentMoreTitleView = convertView.findViewById(R.id.segment_more_title);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        UserRecordSegment userRecordSegment = mAppList.get(position);
        if(userRecordSegment != null)
        {
            holder.segmentNameView.setText(userRecordSegment.getSegmentName());
            // A duration of -1 clears the text, so a reused view does not keep the previous
            // row's time.
            if(userRecordSegment.getDuration() != -1){
                holder.segmentValueView.setText(PublicUtils.secondToString(userRecordSegment.getDuration()));
            }else {
                holder.segmentValueView.setText("");
            }
            // The count returned for this segment's id decides the more section. For example, 3
            // shows the section with the format string filled with 3; the listener is set on every
            // bind so it reports the current row's name.
            if(userRecordSegment.getSegmentCountById(userRecordSegment.getSegmentId()) > 1){
                holder.moreContent.setVisibility(View.VISIBLE);
                holder.segmentMoreView.setVisibility(View.VISIBLE);
                moreTitle = String.format(context.getString(R.string.segment_list_more_title),userRecordSegment.getSegmentCountById(userRecordSegment.getSegmentId()));
                holder.segmentMoreTitleView.setText(moreTitle);
                holder.moreContent.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
                holder.segmentMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackInterface.callbackMethod(userRecordSegment.getSegmentName());
                    }
                });

            }else {
                // Hides the section and resets its background, because a recycled view may still
                // show the previous row's more section.
                holder.segmentMoreView.setVisibility(View.GONE);
                holder.moreContent.setVisibility(View.GONE);
                holder.moreContent.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
            }
            // A mark below 1, such as 0, shows the question icon; 1 or more hides it.
            if(userRecordSegment.getMark() < 1){
                holder.segmentQuestionView.setVisibility(View.VISIBLE);
            }else {
                holder.segmentQuestionView.setVisibility(View.GONE);
            }
        }

        // The last row makes both areas borderless. A row with a more section leaves its content
        // borderless, since the section below carries the inset border. Any other row gets the
        // inset border on its content.
        if (position == getCount() - 1) {
            holder.content.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
            holder.moreContent.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
        }else if(moreTitle != null){
                holder.content.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
        } else {
            holder.content.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
        }

        return convertView;
    }

    /**
     * Throws for an out-of-range position, as ArrayList does; on success it notifies the list
     * itself.
     */
    public void remove(int position){
        mAppList.remove(position);
        notifyDataSetChanged();
    }


}
