/*
 * Draws Segment items from the base adapter's data as rows. Each row has a map image loaded
 * through GlideUtil, the name, the id, the distance in km, the height in m, the route book number
 * and a scope badge. The image box is sized once per inflated row from the measured width. A tap
 * on a row goes to the SegmentListOnClick set with setOnSegmentClickListener. The listener field
 * is read at tap time, so it can be set or replaced after rows are shown.
 */
package cn.cydavex.blackbirdinternational.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.util.MeasureUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.sdk.adapter.MyBaseAdapter;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.util.ScreenUtil;

public class FitSegmentListAdapter extends MyBaseAdapter<Segment> {

  SegmentListOnClick listener;
  ViewHolder holder;

  public void setOnSegmentClickListener(SegmentListOnClick listener) {
    this.listener = listener;
  }

  public FitSegmentListAdapter(Context ctx) {
    super(ctx);
  }

  /**
   * Uses the segment's own id rather than the position, so ids stay with their segment when the
   * list changes.
   */
  @Override public long getItemId(int position) {
    return mData.get(position).getSegmentId();
  }

  @Override public View getView(int position, View view, ViewGroup viewGroup) {
    if (view == null) {
      holder= new ViewHolder();
      view = LayoutInflater.from(mContext).inflate(R.layout.item_fit_segment_list, null);
      holder.segmentImage = (ImageView) view.findViewById(R.id.segment_list_image);
      holder.segmentName = (TextView) view.findViewById(R.id.fit_segment_name);
      holder.segmentIdVal = (TextView) view.findViewById(R.id.segment_id_val);
      holder.segmentDistanceVal = (TextView) view.findViewById(R.id.segment_distance_val);
      holder.segmentRampVal = (TextView) view.findViewById(R.id.segment_ramp_val);
      holder.routebookId = (TextView) view.findViewById(R.id.segment_list_routebook_code);
      holder.scopeImage=(ImageView)view.findViewById(R.id.segment_list_scope);
      RelativeLayout rl_segment_image=(RelativeLayout) view.findViewById(R.id.rl_segment_list_image);
      // The box width is half of MeasureUtils.getWidth minus 20 dp, and its height is a quarter,
      // giving a 2:1 box. For example, 1080 with 20 dp equal to 60 px gives imageW 1020, so the
      // box is 510 by 255. This runs only on inflation, so recycled rows keep their size.
      int imageW= MeasureUtils.getWidth(view.getContext())-ScreenUtil.dip2px(view.getContext(),20);
      // The cast needs the image container's parent in item_fit_segment_list to be a
      // ConstraintLayout.
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rl_segment_image.getLayoutParams();
      params.width=imageW/2;
      params.height=imageW/4;
      rl_segment_image.setLayoutParams(params);

      holder.itemView=view;
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    Segment segment = mData.get(position);
    GlideUtil.loadImageViewDefaultAnim(mContext,segment.getRouteBookMap(),holder.segmentImage);
    holder.segmentName.setText(segment.getSegmentName());
    holder.segmentIdVal.setText(segment.getSegmentId()+"");
    // Distance is divided by 1000 and passed to doubleRound with 2 places. For example, 12345
    // becomes 12.345 before rounding, then "km" is appended.
    holder.segmentDistanceVal.setText(
        PublicUtils.doubleRound(segment.getSegmentDistance() / 1000.0, 2) + "km");
    holder.segmentRampVal.setText(segment.getSegmentSumHeight() + "m");
    holder.routebookId.setText("# " + segment.getRefRouteBookId());
    // Classic and private scopes show their badge. Any other scope hides it, which also clears a
    // badge left by a recycled row.
    if (segment.getScope() == Segment.SegmentScopeClassic) {
      holder.scopeImage.setImageResource(R.drawable.segment_scope_classic);
      holder.scopeImage.setVisibility(View.VISIBLE);
    } else if (segment.getScope() == Segment.SegmentScopePrivate) {
      holder.scopeImage.setImageResource(R.drawable.segment_scope_private);
      holder.scopeImage.setVisibility(View.VISIBLE);
    } else{
      holder.scopeImage.setVisibility(View.GONE);
    }
    // A new listener is set on every bind and captures this position and segment, so a recycled
    // view reports the item it now shows.
    holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, segment);
            }
        });
    return view;
  }

  private class ViewHolder {
    private ImageView segmentImage, scopeImage;
    private TextView segmentName, segmentIdVal, segmentDistanceVal, segmentRampVal, routebookId;
    private View itemView;
  }

  /**
   * Callback receiving the tapped row's position and its Segment.
   */
  public interface SegmentListOnClick {
    void onItemClick(int position,Segment segment);
  }
}
