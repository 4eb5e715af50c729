/*
 * Binds the fragment's single RecyclerView from its layout by id and clears it on unbind, which
 * throws if called a second time.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class RecordDataFragment_ViewBinding implements Unbinder {
  private RecordDataFragment target;

  public RecordDataFragment_ViewBinding(RecordDataFragment target, View source) {
    this.target = target;

    // Throws when the layout lacks rv_list or that view is not a RecyclerView.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecordDataFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
