/*
 * Shows a list of segments, one Segment per row from the inherited mData. Each row has a route map
 * image, the name, city, comment and favourite counts, the difficulty text, distance, height,
 * grade, host and route book number. getView inflates item_segment_list for new rows, sizes the
 * image box to the screen width at a 2:1 ratio and caches the child views in a ViewHolder tag.
 * Favourite taps and row taps are passed to the SegmentListOnClick set through
 * setOnSegmentClickListener, while taps on the comment area start SegmentCommentActivity with the
 * segment id.
 */
package cn.cydavex.blackbirdinternational.module.segment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentCommentActivity;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.util.MeasureUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.sdk.adapter.MyBaseAdapter;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.util.ScreenUtil;

public class SegmentListAdapter extends MyBaseAdapter<Segment> {

    /**
     * Receives row taps; both methods get the position and the Segment captured when the row was
     * filled.
     */
    public interface SegmentListOnClick {
        void onFavoriteClick(int position, Segment segment);

        void onItemClick(int position, Segment segment);
    }

    /**
     * Holds the row currently being bound; every getView call overwrites it, so it only has
     * meaning during that call.
     */
    ViewHolder holder;
    /**
     * Null until setOnSegmentClickListener is called; while it is null, the favourite and row taps
     * do nothing.
     */
    SegmentListOnClick listener;

    public SegmentListAdapter(Context context) {
        super(context);
    }

    public void setOnSegmentClickListener(SegmentListOnClick listener) {
        this.listener = listener;
    }

    public void setListView(ListView v) {
    }

    @Override
    public long getItemId(int arg) {
        // Row ids are segment ids, not positions.
        return mData.get(arg).getSegmentId();
    }

    @Override
    public View getView(final int position, View v, ViewGroup gp) {
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_segment_list, null);
            holder.segmentImage = (ImageView) v.findViewById(R.id.segment_list_image);
            holder.name = (TextView) v.findViewById(R.id.segment_list_title);
            holder.cityName = (TextView) v.findViewById(R.id.tv_segment_list_location);
            holder.commentSize = (TextView) v.findViewById(R.id.tv_segment_list_comment_number);
            holder.subSize = (TextView) v.findViewById(R.id.tv_segment_list_favorite_number);
            holder.diffi = (TextView) v.findViewById(R.id.tv_segment_list_difficulty);
            holder.distance = (TextView) v.findViewById(R.id.segment_list_distance);
            holder.sumHeight = (TextView) v.findViewById(R.id.segment_list_sum_height);
            holder.degree = (TextView) v.findViewById(R.id.segment_list_avg_degree);
            holder.hostName = (TextView) v.findViewById(R.id.tv_segment_list_host);
            holder.routebookId = (TextView) v.findViewById(R.id.segment_list_routebook_code);
            holder.scopeImage = (ImageView) v.findViewById(R.id.segment_list_scope);
            holder.favoriteImage = (ImageView) v.findViewById(R.id.img_segment_list_favorite);
            holder.favoriteLayout = (LinearLayout) v.findViewById(R.id.ll_segment_list_favorite);
            holder.commentLayout = (LinearLayout) v.findViewById(R.id.ll_segment_list_comment);

            RelativeLayout sgImage = (RelativeLayout) v.findViewById(R.id.rl_segment_list_image);
            // The box width is the measured screen width minus 30 dp converted to pixels, and its
            // height is half of that; for example, a width of 1080 px and a margin of 90 px give
            // 990 by 495.
            int screenW = MeasureUtils.getWidth(v.getContext()) - ScreenUtil.dip2px(v.getContext(), 30);
            // The cast assumes the image box sits inside a LinearLayout; its existing parameters
            // are changed and written back so that the new size takes effect.
            LinearLayout.LayoutParams sgLp = (LinearLayout.LayoutParams) sgImage.getLayoutParams();
            sgLp.width = screenW;
            sgLp.height = screenW / 2;
            sgImage.setLayoutParams(sgLp);
            // Keeping the root view in the holder lets the row tap listener be set on each bind.
            holder.itemView = v;
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Segment segment = mData.get(position);

        GlideUtil.loadImageViewDefaultAnim(mContext, segment.getRouteBookMap(), holder.segmentImage);

        holder.name.setText(segment.getSegmentName());

        holder.cityName.setText(segment.getCityName());

        // Appending an empty string turns the counts into text, so setText never takes a number as
        // a string resource id.
        holder.commentSize.setText(segment.getCommentCount() + "");
        holder.subSize.setText(segment.getSubCount() + "");

        //取两位小数
        holder.distance.setText(PublicUtils.doubleRound(segment.getSegmentDistance() / 1000.0, 2) + "");
        // The distance above is divided by 1000.0 and rounded to two places, e.g. 12340 gives
        // 12.34; the height is shown as stored.
        holder.sumHeight.setText(segment.getSegmentSumHeight() + "");

        //取一位小数
        holder.degree.setText(PublicUtils.doubleRound(segment.getSegmentAvgDegree() / 10.0, 1) + "%");

        // The average grade above is divided by 10.0 and shown to one place with a percent sign,
        // e.g. 57 shows 5.7%. Without a host, the text is cleared so that a reused row does not
        // keep another segment's host.
        if (segment.getHost() != null) {
            holder.hostName.setText(mContext
                    .getString(R.string.segment_host) + "：" + segment.getHost().getNickname());
        } else {
            holder.hostName.setText("");
        }

        // The route book id is shown after a hash and a space, e.g. "# 42".
        holder.routebookId.setText("# " + segment.getRefRouteBookId());

        // Classic and private scopes each get their own badge; any other scope hides it.
        if (segment.getScope() == Segment.SegmentScopeClassic) {
            holder.scopeImage.setImageResource(R.drawable.segment_scope_classic);
            holder.scopeImage.setVisibility(View.VISIBLE);
        } else if (segment.getScope() == Segment.SegmentScopePrivate) {
            holder.scopeImage.setImageResource(R.drawable.segment_scope_private);
            holder.scopeImage.setVisibility(View.VISIBLE);
        } else {
            holder.scopeImage.setVisibility(View.GONE);
        }

        String difficultDisplay = segment.getSegmentDiffDisplay();

        holder.diffi.setText(difficultDisplay);

        // Subscribed segments, as reported by isSubed, get the filled favourite icon, and all
        // others get the outline one.
        if (segment.isSubed()) {
            holder.favoriteImage.setImageResource(R.drawable.favorite_press);
        } else {
            holder.favoriteImage.setImageResource(R.drawable.favorite);
        }

        // The listeners are set again on each bind, so they capture this row's final position and
        // segment rather than those from the view's earlier use.
        holder.favoriteLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFavoriteClick(position, segment);
            }
        });


        // The comment area opens the comment screen directly and does not go through the listener.
        holder.commentLayout.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), SegmentCommentActivity.class);
            intent.putExtra("segmentId", segment.getSegmentId());
            view.getContext().startActivity(intent);
        });

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(position, segment);
            }
        });

        return v;
    }

    /**
     * Holds the child views of one row, found once when the row is inflated and kept in the row's
     * tag.
     */
    private class ViewHolder {
        private View itemView;
        private ImageView segmentImage;
        private TextView name;
        private TextView cityName;
        private TextView commentSize;
        private TextView subSize;
        private TextView diffi;
        private TextView distance;
        private TextView sumHeight;
        private TextView degree;
        private TextView hostName;
        private TextView routebookId;
        private ImageView scopeImage;
        private ImageView favoriteImage;
        private LinearLayout favoriteLayout;
        private LinearLayout commentLayout;
    }
}
