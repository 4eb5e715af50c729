/*
 * Fills MoreFeedBackActivity's input field, size tip, image grid and top bar with views found by
 * id, and clears them on unbind. Every lookup requires a view of the stated type, such as EditText
 * for et_input.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class MoreFeedBackActivity_ViewBinding implements Unbinder {
  private MoreFeedBackActivity target;

  public MoreFeedBackActivity_ViewBinding(MoreFeedBackActivity target) {
    // The one-argument form searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MoreFeedBackActivity_ViewBinding(MoreFeedBackActivity target, View source) {
    this.target = target;

    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.tvSizeTip = Utils.findRequiredViewAsType(source, R.id.tv_size_tip, "field 'tvSizeTip'", TextView.class);
    target.rvCircle = Utils.findRequiredViewAsType(source, R.id.rv_circle, "field 'rvCircle'", RecyclerView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
  }

  @Override
  public void unbind() {
    MoreFeedBackActivity target = this.target;
    // unbind may run only once. A second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The view fields are nulled only after the binding has dropped its own reference to the
    // activity.
    target.etInput = null;
    target.tvSizeTip = null;
    target.rvCircle = null;
    target.topBar = null;
  }
}
