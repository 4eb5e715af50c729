/*
 * Feeds SimpleRank rows into a list and reuses each row's child views through a tag-stored holder.
 * Each row shows a rank number, a portrait, a name and a distance in kilometres. A click on a row
 * is sent to an optional listener together with its position and record.
 */
package cn.cydavex.blackbirdinternational.module.rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.rank.bean.SimpleRank;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.sdk.adapter.MyBaseAdapter;
import cn.cydavex.sdk.component.image.GlideUtil;

public class RankAdapter extends MyBaseAdapter<SimpleRank> {

    RankOnClick listener;
    /**
     * This single field is reassigned on every getView call and only points at the holder of the
     * row being bound.
     */
    ViewHolder holder;

    public RankAdapter(Context mContext) {
        super(mContext);


    }

    public void setOnRankClickListener(RankOnClick listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the row root's XML layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ride_rank, null);
            holder.content = convertView.findViewById(R.id.rank_content);
            holder.rankNo = convertView.findViewById(R.id.rank_no);
            holder.rankPortrait = convertView.findViewById(R.id.rank_portrait);
            holder.rankName = convertView.findViewById(R.id.rank_item_name);
            holder.rankDistance = convertView.findViewById(R.id.rank_item_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SimpleRank record = mData.get(position);
        // A null record keeps the old texts of a recycled row, but the click handler is still set.
        if (record != null) {
            holder.rankNo.setText("" + record.getNo());
            GlideUtil.loadImageViewDefaultPortrait(mContext, record.getUserPortrait(), holder.rankPortrait);
            holder.rankName.setText(record.getUserName());
            // Distance is divided by 1000.0, so 12345 becomes 12.345 before doubleRound cuts it to
            // two decimal places.
            holder.rankDistance.setText(PublicUtils.doubleRound((record.getDistance() / 1000.0), 2) + " km");
        }
        // The listener field is read at click time, so a listener set later still applies. The
        // lambda passes this call's position and record.
        holder.content.setOnClickListener(view -> {
            if (listener != null)
                listener.onItemClick(position, record);
        });

        return convertView;
    }

    private class ViewHolder {
        private ConstraintLayout content;
        private TextView rankNo;
        private ImageView rankPortrait;
        private TextView rankName;
        private TextView rankDistance;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when the data order changes.
        return position;
    }

    public interface RankOnClick {
        void onItemClick(int position, SimpleRank record);
    }
}
