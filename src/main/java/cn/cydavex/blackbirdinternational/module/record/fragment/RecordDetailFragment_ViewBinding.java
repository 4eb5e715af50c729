/*
 * Wires RecordDetailFragment's tab bar, back button and pager fields from the layout, and routes
 * clicks on the back and more buttons to its onViewClicked. The more button has no field in the
 * fragment, so only its view is kept here, for clearing its listener later. unbind clears the
 * fields and both listeners, and throws if called twice.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITabSegment;

public class RecordDetailFragment_ViewBinding implements Unbinder {
  private RecordDetailFragment target;

  private View imgBtnBackView;

  private View imgBtnMoreView;

  public RecordDetailFragment_ViewBinding(final RecordDetailFragment target, View source) {
    this.target = target;

    target.tabSegment = Utils.findRequiredViewAsType(source, R.id.tab_segment, "field 'tabSegment'", QMUITabSegment.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_btn_back, "field 'imgBtnBack' and method 'onViewClicked'");
    target.imgBtnBack = Utils.castView(view, R.id.img_btn_back, "field 'imgBtnBack'", ImageButton.class);
    imgBtnBackView = view;
    // Both buttons forward through doClick to the same onViewClicked, which tells them apart by
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.img_btn_more, "method 'onViewClicked'");
    imgBtnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    RecordDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabSegment = null;
    target.imgBtnBack = null;
    target.viewPager = null;

    // Removing the listeners drops the anonymous listeners' reference to the captured fragment.
    imgBtnBackView.setOnClickListener(null);
    imgBtnBackView = null;
    imgBtnMoreView.setOnClickListener(null);
    imgBtnMoreView = null;
  }
}
