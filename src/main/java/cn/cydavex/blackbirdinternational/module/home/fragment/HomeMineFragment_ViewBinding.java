/*
 * Binds HomeMineFragment's single RecyclerView: the constructor finds rv_list under the source
 * view, checks it is a RecyclerView, and stores it in rvList. unbind may run only once and nulls
 * that field again.
 */
package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class HomeMineFragment_ViewBinding implements Unbinder {
  private HomeMineFragment target;

  public HomeMineFragment_ViewBinding(HomeMineFragment target, View source) {
    this.target = target;
    
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeMineFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvList = null;
  }
}
