/*
 * Binds views from the activity's layout to fields of BookCreateActivity, a screen for making a
 * route book, and sends clicks on nine views to the activity's single onViewClicked handler. The
 * constructor looks each view up by resource id and casts it into typed fields. Views that get a
 * click listener are also kept in private fields of this class, so unbind can detach every
 * listener. unbind is meant to run once after construction; it clears the activity's fields and
 * all listeners, and a second call throws.
 */
package cn.cydavex.blackbirdinternational.module.book.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class BookCreateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its "already cleared" marker.
   */
  private BookCreateActivity target;

  /**
   * Kept apart from the activity's field so unbind can detach the listener after that field is
   * nulled.
   */
  private View imgBtnBackView;

  private View imgBtnSaveView;

  private View btnRouteBookMakeCancelView;

  private View btnRouteBookMakeConfirmView;

  private View imgBtnRouteBookStartView;

  private View imgBtnRouteBookMiddleView;

  private View imgBtnRouteBookEndView;

  private View btnRouteBookClearView;

  private View llRouteBookMakeSearchView;

  public BookCreateActivity_ViewBinding(BookCreateActivity target) {
    // Searches the window's decor view, so ids resolve across the activity's whole view tree; the
    // content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public BookCreateActivity_ViewBinding(final BookCreateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description string only names the field
    // and method in that error message.
    view = Utils.findRequiredView(source, R.id.img_btn_back, "field 'imgBtnBack' and method 'onViewClicked'");
    // castView fails with the id and description if the found view is not an ImageView.
    target.imgBtnBack = Utils.castView(view, R.id.img_btn_back, "field 'imgBtnBack'", ImageView.class);
    imgBtnBackView = view;
    // Every listener forwards to the same onViewClicked with the clicked view, so the activity
    // must tell buttons apart by that view, for example its id. The debouncing base drops a click
    // that arrives too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_save, "field 'imgBtnSave' and method 'onViewClicked'");
    target.imgBtnSave = Utils.castView(view, R.id.img_btn_save, "field 'imgBtnSave'", ImageView.class);
    imgBtnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views get no listener, so lookup and cast happen in one call and no extra
    // reference is kept.
    target.imgRouteBookIndicator = Utils.findRequiredViewAsType(source, R.id.img_route_book_indicator, "field 'imgRouteBookIndicator'", ImageView.class);
    target.tvRouteBookMakeEditTitle = Utils.findRequiredViewAsType(source, R.id.tv_route_book_make_edit_title, "field 'tvRouteBookMakeEditTitle'", TextView.class);
    target.etRouteBookMakeEditDescription = Utils.findRequiredViewAsType(source, R.id.et_route_book_make_edit_description, "field 'etRouteBookMakeEditDescription'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_route_book_make_cancel, "field 'btnRouteBookMakeCancel' and method 'onViewClicked'");
    target.btnRouteBookMakeCancel = Utils.castView(view, R.id.btn_route_book_make_cancel, "field 'btnRouteBookMakeCancel'", Button.class);
    btnRouteBookMakeCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_route_book_make_confirm, "field 'btnRouteBookMakeConfirm' and method 'onViewClicked'");
    target.btnRouteBookMakeConfirm = Utils.castView(view, R.id.btn_route_book_make_confirm, "field 'btnRouteBookMakeConfirm'", Button.class);
    btnRouteBookMakeConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llRouteBookMakeEdit = Utils.findRequiredViewAsType(source, R.id.ll_route_book_make_edit, "field 'llRouteBookMakeEdit'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_btn_route_book_start, "field 'imgBtnRouteBookStart' and method 'onViewClicked'");
    target.imgBtnRouteBookStart = Utils.castView(view, R.id.img_btn_route_book_start, "field 'imgBtnRouteBookStart'", ImageView.class);
    imgBtnRouteBookStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_route_book_middle, "field 'imgBtnRouteBookMiddle' and method 'onViewClicked'");
    target.imgBtnRouteBookMiddle = Utils.castView(view, R.id.img_btn_route_book_middle, "field 'imgBtnRouteBookMiddle'", ImageView.class);
    imgBtnRouteBookMiddleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_route_book_end, "field 'imgBtnRouteBookEnd' and method 'onViewClicked'");
    target.imgBtnRouteBookEnd = Utils.castView(view, R.id.img_btn_route_book_end, "field 'imgBtnRouteBookEnd'", ImageView.class);
    imgBtnRouteBookEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvRouteBookInfo = Utils.findRequiredViewAsType(source, R.id.tv_route_book_info, "field 'tvRouteBookInfo'", TextView.class);
    // Only a listener is bound here, because the activity has no field for this button;
    // btnRouteBookClearView is its only reference.
    view = Utils.findRequiredView(source, R.id.btn_route_book_clear, "method 'onViewClicked'");
    btnRouteBookClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Same as the clear button: this layout is clickable but has no activity field.
    view = Utils.findRequiredView(source, R.id.ll_route_book_make_search, "method 'onViewClicked'");
    llRouteBookMakeSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BookCreateActivity target = this.target;
    // A second unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so a repeat call hits the guard even if a later step
    // throws.
    this.target = null;

    // After this, any use of these fields in the activity sees null, so the activity must stop
    // touching them once unbound.
    target.imgBtnBack = null;
    target.imgBtnSave = null;
    target.imgRouteBookIndicator = null;
    target.tvRouteBookMakeEditTitle = null;
    target.etRouteBookMakeEditDescription = null;
    target.btnRouteBookMakeCancel = null;
    target.btnRouteBookMakeConfirm = null;
    target.llRouteBookMakeEdit = null;
    target.imgBtnRouteBookStart = null;
    target.imgBtnRouteBookMiddle = null;
    target.imgBtnRouteBookEnd = null;
    target.tvRouteBookInfo = null;

    // Each listener captures target, so detaching the listeners means views that outlive the
    // binding no longer keep the activity reachable.
    imgBtnBackView.setOnClickListener(null);
    imgBtnBackView = null;
    imgBtnSaveView.setOnClickListener(null);
    imgBtnSaveView = null;
    btnRouteBookMakeCancelView.setOnClickListener(null);
    btnRouteBookMakeCancelView = null;
    btnRouteBookMakeConfirmView.setOnClickListener(null);
    btnRouteBookMakeConfirmView = null;
    imgBtnRouteBookStartView.setOnClickListener(null);
    imgBtnRouteBookStartView = null;
    imgBtnRouteBookMiddleView.setOnClickListener(null);
    imgBtnRouteBookMiddleView = null;
    imgBtnRouteBookEndView.setOnClickListener(null);
    imgBtnRouteBookEndView = null;
    btnRouteBookClearView.setOnClickListener(null);
    btnRouteBookClearView = null;
    llRouteBookMakeSearchView.setOnClickListener(null);
    llRouteBookMakeSearchView = null;
  }
}
