/*
 * Binds the activity's top bar, list and refresh layout fields to views looked up by id, and sets
 * those fields back to null on unbind. The one-argument constructor searches the window's decor
 * view. A second unbind throws, because the first one clears the target reference.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public class PersonAlbumActivity_ViewBinding implements Unbinder {
  private PersonAlbumActivity target;

  public PersonAlbumActivity_ViewBinding(PersonAlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PersonAlbumActivity_ViewBinding(PersonAlbumActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and the
    // quoted field name appears in the error.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", QMUIPullRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PersonAlbumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.rvList = null;
    target.pullToRefresh = null;
  }
}
