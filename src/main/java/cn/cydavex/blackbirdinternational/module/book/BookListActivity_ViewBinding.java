/*
 * Connects the nine view fields of BookListActivity to views looked up by id, and later clears
 * them. The one-argument constructor searches the activity window's decor view, and the
 * two-argument one searches any given root view. Each lookup is required and typed, so a missing
 * id or a view of the wrong class fails while the binding is being built. unbind nulls every field
 * and may run only once.
 */
package cn.cydavex.blackbirdinternational.module.book;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.custom.SideBar;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class BookListActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  private BookListActivity target;

  public BookListActivity_ViewBinding(BookListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BookListActivity_ViewBinding(BookListActivity target, View source) {
    this.target = target;

    // Each label, such as "field 'topBar'", names the field in the error message when its lookup
    // fails.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    target.etRoadBookSearch = Utils.findRequiredViewAsType(source, R.id.et_road_book_search, "field 'etRoadBookSearch'", EditText.class);
    target.lvRouteBook = Utils.findRequiredViewAsType(source, R.id.lv_route_book, "field 'lvRouteBook'", ListView.class);
    target.tvIndexTip = Utils.findRequiredViewAsType(source, R.id.tv_index_tip, "field 'tvIndexTip'", TextView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBar'", SideBar.class);
    target.tvRouteBookEmpty = Utils.findRequiredViewAsType(source, R.id.tv_route_book_empty, "field 'tvRouteBookEmpty'", QMUIEmptyView.class);
    target.llRouteBookEmpty = Utils.findRequiredViewAsType(source, R.id.ll_route_book_empty, "field 'llRouteBookEmpty'", LinearLayout.class);
    target.imgRouteBookEmpty = Utils.findRequiredViewAsType(source, R.id.img_route_book_empty, "field 'imgRouteBookEmpty'", ImageView.class);
    target.tvRouteBookDefault = Utils.findRequiredViewAsType(source, R.id.tv_route_book_default, "field 'tvRouteBookDefault'", TextView.class);
  }

  @Override
  public void unbind() {
    BookListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the IllegalStateException above.
    this.target = null;

    target.topBar = null;
    target.etRoadBookSearch = null;
    target.lvRouteBook = null;
    target.tvIndexTip = null;
    target.sideBar = null;
    target.tvRouteBookEmpty = null;
    target.llRouteBookEmpty = null;
    target.imgRouteBookEmpty = null;
    target.tvRouteBookDefault = null;
  }
}
