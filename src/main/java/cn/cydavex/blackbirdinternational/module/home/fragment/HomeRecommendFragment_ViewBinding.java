/*
 * Binds the fragment's rvList field to the RecyclerView with id rv_list when constructed, and
 * throws if that view is missing. unbind nulls the field and drops the target, and a second unbind
 * throws IllegalStateException.
 */
package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class HomeRecommendFragment_ViewBinding implements Unbinder {
  private HomeRecommendFragment target;

  public HomeRecommendFragment_ViewBinding(HomeRecommendFragment target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeRecommendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
