/*
 * Connects `MomentCircleActivity`'s annotated fields and click handler to views in a layout. The
 * constructor looks up each id under a root view, casts it, stores it in the activity, and
 * attaches debouncing listeners to both title buttons. `unbind` reverses this and may run only
 * once.
 */
package cn.cydavex.blackbirdinternational.module.home.moment;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class MomentCircleActivity_ViewBinding implements Unbinder {
  private MomentCircleActivity target;
  
  private View tvLeftView;
  private View tvRightView;
  
  public MomentCircleActivity_ViewBinding(MomentCircleActivity target) {
    // The window's decor view is the lookup root, so this constructor needs the content view to be
    // set already.
    this(target, target.getWindow().getDecorView());
  }
  
  public MomentCircleActivity_ViewBinding(final MomentCircleActivity target, View source) {
    this.target = target;
    
    View view;
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'tvLeft' and method 'onViewClicked'");
    target.tvLeft = Utils.castView(view, R.id.tv_left, "field 'tvLeft'", TextView.class);
    tvLeftView = view;
    // Both title buttons route to the same `onViewClicked`, which tells them apart by the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    // The view is kept so `unbind` can remove its listener after the activity field is cleared.
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.tvSizeTip = Utils.findRequiredViewAsType(source, R.id.tv_size_tip, "field 'tvSizeTip'", TextView.class);
    target.rvCircle = Utils.findRequiredViewAsType(source, R.id.rv_circle, "field 'rvCircle'", RecyclerView.class);
  }
  
  @Override
  public void unbind() {
    MomentCircleActivity target = this.target;
    if (target == null) {
      // A second call fails here because `target` was set to null on the first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    
    target.tvLeft = null;
    target.tvRight = null;
    target.rlTitle = null;
    target.etInput = null;
    target.tvSizeTip = null;
    target.rvCircle = null;
    
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
