/*
 * Copies each required view from the inflated layout into the matching fragment field by id and
 * type. unbind sets those fields back to null and can run only once per binding; a second call
 * throws IllegalStateException. findRequiredViewAsType fails at bind time if an id is missing from
 * the layout or has a different view type, and the quoted field name appears in that error
 * message.
 */
package cn.cydavex.blackbirdinternational.module.book.fragment;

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

public class BookFragment_ViewBinding implements Unbinder {
  private BookFragment target;

  public BookFragment_ViewBinding(BookFragment target, View source) {
    this.target = target;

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
    BookFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
