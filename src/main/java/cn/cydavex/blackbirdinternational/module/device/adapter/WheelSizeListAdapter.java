/*
 * Backs a ListView of wheel sizes in which at most one row is marked as selected with a check
 * image. updateRecordStatus rewrites the flag on every item and redraws the whole list. getView
 * reads that flag, along with the name, parameter and millimetre size, when it binds each recycled
 * row.
 */
package cn.cydavex.blackbirdinternational.module.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.bean.WheelSize;
import cn.cydavex.sdk.adapter.MyBaseAdapter;

public class WheelSizeListAdapter extends MyBaseAdapter<WheelSize> {

    private Context mContext;

    public WheelSizeListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Sets the flag to 1 on the item at position and to 0 on all others. A position outside the
     * list clears every item.
     */
    public void updateRecordStatus(int position) {
        for (int i = 0; i < mData.size(); i++) {
            if (position == i) {
                mData.get(i).setStata(1);
            } else {
                mData.get(i).setStata(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they shift when items are added or removed.
        return position;
    }

    /**
     * Shared by all getView calls and reassigned on each one, so it holds only the holder of the
     * row currently being bound.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and caches its views in a holder stored as the view's tag.
        // A recycled row reuses that tag instead of looking the views up again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.activity_wheel_size_item, parent, false);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.wheel_size_item_layout);
            holder.name = (TextView) convertView.findViewById(R.id.wheel_name);
            holder.param = (TextView) convertView.findViewById(R.id.wheel_param);
            holder.size = (TextView) convertView.findViewById(R.id.wheel_size);
            holder.imageView = (ImageView) convertView.findViewById(R.id.wheel_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(mData.get(position).getName() + "×");
        holder.param.setText(mData.get(position).getParam());
        holder.size.setText(mData.get(position).getSize() + "mm");
        // INVISIBLE, unlike GONE, keeps the image's space, so selected and unselected rows stay
        // aligned. Any flag other than 0 shows the image.
        if (mData.get(position).getStata() == 0) {
            holder.imageView.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
        }

        // The last row gets no bottom border, and all earlier rows get an inset bottom line.
        if ((mData.size() - 1) == position) {
            holder.itemLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
        }

        return convertView;
    }

    private static class ViewHolder {
        private RelativeLayout itemLayout;
        private TextView name;
        private TextView param;
        private TextView size;
        private ImageView imageView;
    }

}
