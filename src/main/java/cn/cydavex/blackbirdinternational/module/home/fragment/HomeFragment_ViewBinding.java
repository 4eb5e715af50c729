/*
 * Connects a HomeFragment to the views of a layout through ButterKnife. The constructor looks up
 * each id under the source view, checks its type, and stores it in a fragment field. For eleven of
 * those views it also installs a debounced click listener that passes the clicked view to
 * target.onViewClicked. Those eleven views are kept in fields so unbind can detach their
 * listeners. unbind must follow the constructor and may run once; a second call throws because
 * target is already null.
 */
package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.qmuiteam.qmui.widget.QMUITabSegment;

/**
 * Holds the bound fragment from construction until unbind; a null target is what marks the
 * bindings as cleared.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * These eleven fields keep every view that received a click listener, including the two rows at
   * the end that have no fragment field, so unbind removes listeners from exactly those views.
   */
  private View messageClickView;
  private View addClickView;
  private View portraitClickView;
  private View fansValClickView;
  private View followValClickView;
  private View medalClickView;
  private View levelClickView;
  private View syncRecordClickView;
  private View testClickView;
  private View fansClickView;
  private View followClickView;

  /**
   * Every lookup below is required, so the source layout must contain all twenty-three ids, or
   * construction stops at the first missing one.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;
    
    // Reused holder for views that need both a field and a listener, so the same found instance is
    // cast and then wired.
    View view;
    // The description string only feeds the error raised when the id is absent, naming the field
    // and method that needed it.
    view = Utils.findRequiredView(source, R.id.img_btn_home_message, "field 'imgBtnHomeMessage' and method 'onViewClicked'");
    // castView checks the found view against ImageButton and reports the id and field name if the
    // layout declares another type.
    target.imgBtnHomeMessage = Utils.castView(view, R.id.img_btn_home_message, "field 'imgBtnHomeMessage'", ImageButton.class);
    messageClickView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick. Every listener
    // here forwards to the same onViewClicked, which must tell the views apart by the view it
    // receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views use findRequiredViewAsType, which does the lookup and the type check
    // together and installs no listener.
    target.tvHomeMessageCount = Utils.findRequiredViewAsType(source, R.id.tv_home_message_count, "field 'tvHomeMessageCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_btn_home_add, "field 'imgBtnHomeAdd' and method 'onViewClicked'");
    target.imgBtnHomeAdd = Utils.castView(view, R.id.img_btn_home_add, "field 'imgBtnHomeAdd'", ImageButton.class);
    addClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_home_portrait, "field 'ivHomePortrait' and method 'onViewClicked'");
    target.ivHomePortrait = Utils.castView(view, R.id.iv_home_portrait, "field 'ivHomePortrait'", ImageView.class);
    portraitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvHomeUserName = Utils.findRequiredViewAsType(source, R.id.tv_home_user_name, "field 'tvHomeUserName'", TextView.class);
    // This view is found by an ll_ id but must be a TextView at runtime, since the cast checks the
    // actual view type and not the id name.
    view = Utils.findRequiredView(source, R.id.ll_person_fans_val, "field 'tvHomeUserFans' and method 'onViewClicked'");
    target.tvHomeUserFans = Utils.castView(view, R.id.ll_person_fans_val, "field 'tvHomeUserFans'", TextView.class);
    fansValClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_person_follow_val, "field 'tvHomeUserFollow' and method 'onViewClicked'");
    target.tvHomeUserFollow = Utils.castView(view, R.id.ll_person_follow_val, "field 'tvHomeUserFollow'", TextView.class);
    followValClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_home_user_medal, "field 'llHomeUserMedal' and method 'onViewClicked'");
    target.llHomeUserMedal = Utils.castView(view, R.id.ll_home_user_medal, "field 'llHomeUserMedal'", LinearLayout.class);
    medalClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgHomeUserLevel = Utils.findRequiredViewAsType(source, R.id.img_home_user_level, "field 'imgHomeUserLevel'", ImageView.class);
    target.tvHomeUserLevel = Utils.findRequiredViewAsType(source, R.id.tv_home_user_level, "field 'tvHomeUserLevel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_home_user_level, "field 'llHomeUserLevel' and method 'onViewClicked'");
    target.llHomeUserLevel = Utils.castView(view, R.id.ll_home_user_level, "field 'llHomeUserLevel'", LinearLayout.class);
    levelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvIntegral = Utils.findRequiredViewAsType(source, R.id.tv_integral, "field 'tvIntegral'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvYearDistance = Utils.findRequiredViewAsType(source, R.id.tv_year_distance, "field 'tvYearDistance'", TextView.class);
    // The tab bar, app bar, pager and refresh layout are only exposed to the fragment; no listener
    // is attached to them here.
    target.tabSegment = Utils.findRequiredViewAsType(source, R.id.tab_segment, "field 'tabSegment'", QMUITabSegment.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.img_btn_home_sync_record, "field 'sycnRecordButton' and method 'onViewClicked'");
    target.sycnRecordButton = Utils.castView(view, R.id.img_btn_home_sync_record, "field 'sycnRecordButton'", ImageButton.class);
    syncRecordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test, "field 'btnTest' and method 'onViewClicked'");
    target.btnTest = Utils.castView(view, R.id.btn_test, "field 'btnTest'", TextView.class);
    testClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_blackbird, "field 'topTitleView'", TextView.class);
    // These two rows get a listener but no fragment field, so only the local click-view fields
    // hold them for unbind.
    view = Utils.findRequiredView(source, R.id.ll_person_fans, "method 'onViewClicked'");
    fansClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_person_follow, "method 'onViewClicked'");
    followClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the field be nulled first, so a repeated unbind sees null and
    // throws instead of clearing twice.
    HomeFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling the view fields drops the fragment's references to the old layout; reading any of
    // them after unbind yields null.
    target.imgBtnHomeMessage = null;
    target.tvHomeMessageCount = null;
    target.imgBtnHomeAdd = null;
    target.ivHomePortrait = null;
    target.tvHomeUserName = null;
    target.tvHomeUserFans = null;
    target.tvHomeUserFollow = null;
    target.llHomeUserMedal = null;
    target.imgHomeUserLevel = null;
    target.tvHomeUserLevel = null;
    target.llHomeUserLevel = null;
    target.tvIntegral = null;
    target.tvDistance = null;
    target.tvYearDistance = null;
    target.tabSegment = null;
    target.appBar = null;
    target.viewPager = null;
    target.pullToRefresh = null;
    target.sycnRecordButton = null;
    target.btnTest = null;
    target.topTitleView = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures target and would keep the fragment reachable from the views.
    messageClickView.setOnClickListener(null);
    messageClickView = null;
    addClickView.setOnClickListener(null);
    addClickView = null;
    portraitClickView.setOnClickListener(null);
    portraitClickView = null;
    fansValClickView.setOnClickListener(null);
    fansValClickView = null;
    followValClickView.setOnClickListener(null);
    followValClickView = null;
    medalClickView.setOnClickListener(null);
    medalClickView = null;
    levelClickView.setOnClickListener(null);
    levelClickView = null;
    syncRecordClickView.setOnClickListener(null);
    syncRecordClickView = null;
    testClickView.setOnClickListener(null);
    testClickView = null;
    fansClickView.setOnClickListener(null);
    fansClickView = null;
    followClickView.setOnClickListener(null);
    followClickView = null;
  }
}
