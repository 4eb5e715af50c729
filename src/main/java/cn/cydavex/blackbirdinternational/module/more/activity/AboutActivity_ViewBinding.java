/*
 * Binds the About screen's views and click handlers to AboutActivity and undoes them in unbind.
 * The constructor looks up the top bar and two labels, binds the privacy label both as a field and
 * as a click target, and routes the version and cache rows and icons to onViewClicked. Every
 * clickable view is kept in a field so that unbind can remove its listener.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View privacyContentView;
  private View imgVersionView;
  private View llVersionView;
  private View imgCacheView;
  private View llCacheView;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // Uses the window's decor view as the root, so each id is searched for across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, naming the field, when the id is missing or the view has
    // another type.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.tvVersionValue = Utils.findRequiredViewAsType(source, R.id.tv_version_value, "field 'tvVersionValue'", TextView.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_privacy_content, "field 'tvPrivacy' and method 'onViewClicked'");
    target.tvPrivacy = Utils.castView(view, R.id.tv_privacy_content, "field 'tvPrivacy'", TextView.class);
    privacyContentView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so a double tap calls onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_version, "method 'onViewClicked'");
    imgVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_version, "method 'onViewClicked'");
    llVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_cache, "method 'onViewClicked'");
    imgCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_cache, "method 'onViewClicked'");
    llCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null. Clearing the fields
   * and listeners releases the references to the activity's views.
   */
  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.tvVersionValue = null;
    target.tvCacheSize = null;
    target.tvPrivacy = null;

    privacyContentView.setOnClickListener(null);
    privacyContentView = null;
    imgVersionView.setOnClickListener(null);
    imgVersionView = null;
    llVersionView.setOnClickListener(null);
    llVersionView = null;
    imgCacheView.setOnClickListener(null);
    imgCacheView = null;
    llCacheView.setOnClickListener(null);
    llCacheView = null;
  }
}
