/*
 * Shows a ranking of riders on a segment, one SegmentTop per row in list order, so a row's
 * position is its rank. Items enter through addItem and leave through clear or remove, all kept in
 * mAppList. getView fills a cached row with the rider's name, an age badge tinted by gender, the
 * level icon, tag, portrait and top date. It then adds the rank number, a gold, silver or copper
 * badge for the first three rows, and the average speed and duration. Tapping the portrait opens
 * that rider's profile by account id.
 */
package cn.cydavex.blackbirdinternational.module.segment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentTop;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SegmentRankAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater mInflater;
    /**
     * This is the backing list, and its order sets the displayed ranks.
     */
    private List<SegmentTop> mAppList = new ArrayList<SegmentTop>();

    public SegmentRankAdapter(Context c) {
        super();
        context = c;
        // The inflater is taken from the system service here and is assigned again from
        // LayoutInflater.from in getView before inflating.
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * addItem and clear do not call notifyDataSetChanged, unlike remove, so the list shows their
     * changes only after it is notified.
     */
    public void addItem(SegmentTop it) {
        mAppList.add(it);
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
        // Row ids are positions, so an id belongs to a place in the ranking rather than to a
        // rider.
        return arg;
    }

    @Override
    public Object getItem(int i) {
        return mAppList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(R.layout.ibike_moudle_segment_top_history_item, null);
            holder.userHeadView = (ImageView) view.findViewById(R.id.segment_top_history_item_head);
            holder.userNameView = (TextView) view.findViewById(R.id.segment_top_history_item_rank_item_name);
            holder.userGenderView = (ImageView) view.findViewById(R.id.segment_top_history_item_rank_item_user_gender);
            holder.userAgeView = (TextView) view.findViewById(R.id.segment_top_history_item_rank_item_user_age);
            holder.userAwardView = (ImageView) view.findViewById(R.id.segment_top_history_item_award);
            holder.topDateView = (TextView) view.findViewById(R.id.segment_top_history_item_top_date);

            holder.userRankView = (TextView) view.findViewById(R.id.segment_top_history_item_user_rank_value);
            holder.userTimeView = (TextView) view.findViewById(R.id.segment_top_history_item_user_lost_time);
            holder.userAvgSpeedView = (TextView) view.findViewById(R.id.segment_top_history_item_user_speed);
            holder.rootLayout = (LinearLayout) view.findViewById(R.id.segment_top_history_item_content);
            holder.userLevelImageView = (ImageView) view.findViewById(R.id.segment_top_history_item_rank_level);
            holder.tvUserTag = (AutofitTextView) view.findViewById(R.id.tv_user_tag);
            holder.questionView = (ImageView) view.findViewById(R.id.segment_top_history_item_question);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null entry skips all binding and a null user skips only the rider fields, so in those
        // cases the reused view keeps what it showed there before.
        final SegmentTop segmentTop = mAppList.get(i);
        if (null != segmentTop) {
            User user = segmentTop.getSegmentTopUser();
            if (null != user) {
                holder.userNameView.setText(user.getNickname());

                // Gender "1" gets the female background; every other value, including null, gets
                // the male one.
                if ("1".equals(user.getGender())) {
                    holder.userAgeView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_ride_gender_female));
                } else {
                    holder.userAgeView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_ride_gender_male));
                }

                // An age of -1 or lower shows three dashes; 0 and above is shown as a number, e.g.
                // 28.
                if (user.getAge() > -1) {
                    holder.userAgeView.setText(user.getAge() + "");
                } else {
                    holder.userAgeView.setText("---");
                }

                holder.topDateView.setText(segmentTop.getTopDate());

                LevelUtils.setLevelSmallIcon(user.getLevel(), holder.userLevelImageView);

                if (!StringUtil.isEmpty(user.getTag())) {
                    holder.tvUserTag.setText(user.getTag());
                    holder.tvUserTag.setVisibility(View.VISIBLE);
                } else {
                    holder.tvUserTag.setVisibility(View.GONE);
                }

                String headImageUrl = user.getPortrait();
                GlideUtil.loadImageViewDefaultPortrait(this.context, headImageUrl, holder.userHeadView);
            }

            // The rank is the position plus one, so the first row shows 1.
            holder.userRankView.setText(String.valueOf(i + 1));
            // Positions 0, 1 and 2 get the gold, silver and copper badges; later rows hide the
            // badge.
            if (i + 1 == 1) {
                holder.userAwardView.setVisibility(View.VISIBLE);
                holder.userAwardView.setImageResource(R.drawable.ibike_moudle_segment_top_history_gold);
            } else if (i + 1 == 2) {
                holder.userAwardView.setVisibility(View.VISIBLE);
                holder.userAwardView.setImageResource(R.drawable.ibike_moudle_segment_top_history_silver);
            } else if (i + 1 == 3) {
                holder.userAwardView.setVisibility(View.VISIBLE);
                holder.userAwardView.setImageResource(R.drawable.ibike_moudle_segment_top_history_copper);
            } else {
                holder.userAwardView.setVisibility(View.GONE);
            }

            // A mark below 1 overrides the badge step above: the badge is hidden and the question
            // icon is shown, even for ranks 1 to 3.
            if (segmentTop.getMark() < 1) {
                holder.userAwardView.setVisibility(View.GONE);
                holder.questionView.setVisibility(View.VISIBLE);
            } else {
                holder.questionView.setVisibility(View.GONE);
            }

            // Only the final row loses its bottom divider; the others keep an inset-left border.
            if (i == mAppList.size() - 1) {
                holder.rootLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
            }

            //取两位小数
            String avgSpeed = PublicUtils.doubleRound(segmentTop.getAvgSpeed() / 1000.0, 2) + "km/h";

            // The speed above is the stored value divided by 1000.0, rounded to two places, with
            // km/h appended; e.g. 25340 gives 25.34km/h.
            holder.userAvgSpeedView.setText(avgSpeed);
            // PublicUtils.secondToString formats the duration.
            holder.userTimeView.setText(PublicUtils.secondToString(segmentTop.getDuration()));

            // The profile screen starts from the adapter's own context with only friendId, which
            // is taken from the record's account id rather than from the user object.
            holder.userHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    Bundle data = new Bundle();
                    data.putLong("friendId", segmentTop.getAccountId());
                    in.putExtras(data);
                    in.setClass(context, PersonInfoActivity.class);
                    context.startActivity(in);
                }
            });
        }
        return view;
    }

    /**
     * Removes by position and refreshes the list at once; an index outside the list throws from
     * the list itself.
     */
    public void remove(int arg) {
        mAppList.remove(arg);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views, looked up once at inflation and kept in the view tag.
     */
    private class ViewHolder {
        ImageView userHeadView;
        TextView userNameView;
        ImageView userGenderView;
        TextView userAgeView;
        ImageView userAwardView;
        TextView topDateView;
        TextView userRankView;
        TextView userTimeView;
        TextView userAvgSpeedView;
        LinearLayout rootLayout;
        ImageView userLevelImageView;
        AutofitTextView tvUserTag;
        ImageView questionView;
    }
}
