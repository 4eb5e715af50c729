/*
 * Binds the view fields of SegmentInfoActivity to views looked up by id under a root view, and
 * clears those fields again on unbind. The one-argument constructor uses the window's decor view
 * as the root, so it must run after the activity's content view has been set. Each lookup goes
 * through Butter Knife's Utils.findRequiredViewAsType, which throws if the id is missing or the
 * view is not of the expected class, so binding either fills every field or fails. unbind nulls
 * every bound field and may be called only once per binding.
 */
package cn.cydavex.blackbirdinternational.module.segment.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

import me.grantland.widget.AutofitTextView;

public class SegmentInfoActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the activity; a null value marks a binding that has already been
   * cleared.
   */
  private SegmentInfoActivity target;

  /**
   * The decor view is the root of the whole window, so every id in the activity's layout can be
   * found under it.
   */
  public SegmentInfoActivity_ViewBinding(SegmentInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Works with any root view whose subtree contains all the ids below, so the layout must declare
   * every one of them.
   */
  public SegmentInfoActivity_ViewBinding(SegmentInfoActivity target, View source) {
    this.target = target;

    // The quoted string only names the field in the exception message when a view is missing or
    // has the wrong type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.id_stickynavlayout_viewpager, "field 'mViewPager'", ViewPager.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.segmentNameView = Utils.findRequiredViewAsType(source, R.id.segment_detail_title, "field 'segmentNameView'", TextView.class);
    target.segmentCodeView = Utils.findRequiredViewAsType(source, R.id.segment_route_book_code, "field 'segmentCodeView'", TextView.class);
    target.segmentDistanceView = Utils.findRequiredViewAsType(source, R.id.segment_detail_distance, "field 'segmentDistanceView'", TextView.class);
    target.segmentSumHeightView = Utils.findRequiredViewAsType(source, R.id.segment_detail_sum_height, "field 'segmentSumHeightView'", TextView.class);
    target.segmentAvgDegreeView = Utils.findRequiredViewAsType(source, R.id.segment_detail_avg_degree, "field 'segmentAvgDegreeView'", TextView.class);
    target.yearView = Utils.findRequiredViewAsType(source, R.id.segment_year, "field 'yearView'", TextView.class);
    target.allView = Utils.findRequiredViewAsType(source, R.id.segment_all, "field 'allView'", TextView.class);
    target.monthView = Utils.findRequiredViewAsType(source, R.id.segment_month, "field 'monthView'", TextView.class);
    target.userBestNameView = Utils.findRequiredViewAsType(source, R.id.segment_user_name_view, "field 'userBestNameView'", TextView.class);
    // These two views are checked against AutofitTextView, so a plain TextView with the same id
    // would make binding throw.
    target.userBestInfoView = Utils.findRequiredViewAsType(source, R.id.segment_user_best_info, "field 'userBestInfoView'", AutofitTextView.class);
    target.userBestDateView = Utils.findRequiredViewAsType(source, R.id.segment_user_best_date, "field 'userBestDateView'", AutofitTextView.class);
    target.arrowImage = Utils.findRequiredViewAsType(source, R.id.segment_arrow, "field 'arrowImage'", ImageView.class);
    target.rlSegmentRouteImage = Utils.findRequiredViewAsType(source, R.id.rl_segment_route_image, "field 'rlSegmentRouteImage'", RelativeLayout.class);
    target.segmentRouteImage = Utils.findRequiredViewAsType(source, R.id.segment_route_image, "field 'segmentRouteImage'", ImageView.class);
    target.portraitView = Utils.findRequiredViewAsType(source, R.id.segment_user_best_portrait, "field 'portraitView'", ImageView.class);
    target.llSegmentDifficulty = Utils.findRequiredViewAsType(source, R.id.ll_segment_difficulty, "field 'llSegmentDifficulty'", LinearLayout.class);
    target.llSegmentLocation = Utils.findRequiredViewAsType(source, R.id.ll_segment_location, "field 'llSegmentLocation'", LinearLayout.class);
    target.tvSegmentDifficulty = Utils.findRequiredViewAsType(source, R.id.tv_segment_difficulty, "field 'tvSegmentDifficulty'", TextView.class);
    target.tvSegmentLocation = Utils.findRequiredViewAsType(source, R.id.tv_segment_location, "field 'tvSegmentLocation'", TextView.class);
    target.favoriteImage = Utils.findRequiredViewAsType(source, R.id.img_segment_info_favorite, "field 'favoriteImage'", ImageView.class);
    target.scopeImage = Utils.findRequiredViewAsType(source, R.id.segment_info_scope, "field 'scopeImage'", ImageView.class);
    target.hostNameView = Utils.findRequiredViewAsType(source, R.id.tv_segment_info_host, "field 'hostNameView'", TextView.class);
    target.commentSizeView = Utils.findRequiredViewAsType(source, R.id.tv_segment_info_comment_number, "field 'commentSizeView'", TextView.class);
    target.subSizeView = Utils.findRequiredViewAsType(source, R.id.tv_segment_info_favorite_number, "field 'subSizeView'", TextView.class);
    target.commentMoreView = Utils.findRequiredViewAsType(source, R.id.segment_comment_more, "field 'commentMoreView'", TextView.class);
    target.favoriteLayout = Utils.findRequiredViewAsType(source, R.id.ll_segment_info_favorite, "field 'favoriteLayout'", LinearLayout.class);
    target.commentLayout = Utils.findRequiredViewAsType(source, R.id.ll_segment_info_comment, "field 'commentLayout'", LinearLayout.class);
    target.commentListView = Utils.findRequiredViewAsType(source, R.id.segment_comment_list, "field 'commentListView'", ListView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before the fields are cleared, so a
    // second call fails the null check instead of running again.
    SegmentInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the activity's references to its views once unbind has run.
    target.mViewPager = null;
    target.topBar = null;
    target.segmentNameView = null;
    target.segmentCodeView = null;
    target.segmentDistanceView = null;
    target.segmentSumHeightView = null;
    target.segmentAvgDegreeView = null;
    target.yearView = null;
    target.allView = null;
    target.monthView = null;
    target.userBestNameView = null;
    target.userBestInfoView = null;
    target.userBestDateView = null;
    target.arrowImage = null;
    target.rlSegmentRouteImage = null;
    target.segmentRouteImage = null;
    target.portraitView = null;
    target.llSegmentDifficulty = null;
    target.llSegmentLocation = null;
    target.tvSegmentDifficulty = null;
    target.tvSegmentLocation = null;
    target.favoriteImage = null;
    target.scopeImage = null;
    target.hostNameView = null;
    target.commentSizeView = null;
    target.subSizeView = null;
    target.commentMoreView = null;
    target.favoriteLayout = null;
    target.commentLayout = null;
    target.commentListView = null;
  }
}
