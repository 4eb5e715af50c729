/*
 * Wires `HonorGrantActivity`'s three views and its button click to views found under a root.
 * `unbind` clears them and may run only once.
 */
package cn.cydavex.blackbirdinternational.module.honor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import me.grantland.widget.AutofitTextView;

public class HonorGrantActivity_ViewBinding implements Unbinder {
  private HonorGrantActivity target;
  
  private View btnHonorGrantView;
  
  public HonorGrantActivity_ViewBinding(HonorGrantActivity target) {
    this(target, target.getWindow().getDecorView());
  }
  
  public HonorGrantActivity_ViewBinding(final HonorGrantActivity target, View source) {
    this.target = target;
    
    target.imgHonorGrant = Utils.findRequiredViewAsType(source, R.id.img_honor_grant, "field 'imgHonorGrant'", ImageView.class);
    target.tvHonorGrant = Utils.findRequiredViewAsType(source, R.id.tv_honor_grant, "field 'tvHonorGrant'", AutofitTextView.class);
    target.llHonorGrant = Utils.findRequiredViewAsType(source, R.id.ll_honor_grant, "field 'llHonorGrant'", LinearLayout.class);
    // The button is not kept as a field on the activity; only its click is bound. The view is
    // stored here so `unbind` can detach the listener.
    View view = Utils.findRequiredView(source, R.id.btn_honor_grant, "method 'onViewClicked'");
    btnHonorGrantView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }
  
  @Override
  public void unbind() {
    HonorGrantActivity target = this.target;
    // Calling `unbind` a second time throws, because the first call already set `target` to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    
    target.imgHonorGrant = null;
    target.tvHonorGrant = null;
    target.llHonorGrant = null;
    
    btnHonorGrantView.setOnClickListener(null);
    btnHonorGrantView = null;
  }
}
