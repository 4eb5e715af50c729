/*
 * Binds the activity's top bar, list, pull-to-refresh layout and upload-notice text view using
 * Butterknife's Utils, which fail when a required view is missing. It also routes clicks on the
 * notice to onViewClicked. unbind reverses all of this and can run only once.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public class RecordPersonActivity_ViewBinding implements Unbinder {
  private RecordPersonActivity target;

  /**
   * Keeps the clicked view so unbind can remove its listener.
   */
  private View view2131363289;

  public RecordPersonActivity_ViewBinding(RecordPersonActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public RecordPersonActivity_ViewBinding(final RecordPersonActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.rvRecordPerson = Utils.findRequiredViewAsType(source, R.id.rv_record_person, "field 'rvRecordPerson'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_un_load_record, "field 'tvUnLoadRecord' and method 'onViewClicked'");
    target.tvUnLoadRecord = Utils.castView(view, R.id.tv_un_load_record, "field 'tvUnLoadRecord'", TextView.class);
    view2131363289 = view;
    // DebouncingOnClickListener drops a second click that arrives in the same frame, so
    // onViewClicked is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", QMUIPullRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RecordPersonActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.rvRecordPerson = null;
    target.tvUnLoadRecord = null;
    target.pullToRefresh = null;

    view2131363289.setOnClickListener(null);
    view2131363289 = null;
  }
}
