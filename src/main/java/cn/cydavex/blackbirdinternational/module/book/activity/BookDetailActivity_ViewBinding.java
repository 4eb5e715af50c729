/*
 * Links the activity's annotated view fields to views found by id in its window, and sends clicks
 * from all four buttons to onViewClicked through debounced listeners. unbind reverses this by
 * clearing the fields, detaching the listeners and dropping the activity reference.
 */
package cn.cydavex.blackbirdinternational.module.book.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.custom.CurtainView;
import cn.cydavex.blackbirdinternational.ui.custom.RBHeightView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class BookDetailActivity_ViewBinding implements Unbinder {
    private BookDetailActivity target;

    private View viewMapType;
    private View viewMapEdit;
    private View viewMapDownload;
    private View viewBook;

    @UiThread
    public BookDetailActivity_ViewBinding(BookDetailActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
        this.target = target;

        // Required lookups throw when the id is missing from the layout or the view has another
        // type, so a layout change that removes or retypes a view fails at bind time.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
        target.viewCurtail = Utils.findRequiredViewAsType(source, R.id.view_curtain, "field 'viewCurtail'", CurtainView.class);
        target.viewHeight = Utils.findRequiredViewAsType(source, R.id.view_height, "field 'viewHeight'", RBHeightView.class);
        View btn_map_type = Utils.findRequiredView(source, R.id.img_btn_map_type, "field 'imgBtnMapType' and method 'onViewClicked'");
        target.imgBtnMapType = Utils.castView(btn_map_type, R.id.img_btn_map_type, "field 'imgBtnMapType'", ImageButton.class);
        // The raw view is kept so that unbind can remove its click listener.
        viewMapType = btn_map_type;
        // ButterKnife's debouncing listener drops a click that arrives while an earlier one is
        // still being handled, so rapid taps do not open the popup twice.
        btn_map_type.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The edit button is bound the same way and also goes to onViewClicked, whose switch has
        // no case for its id.
        View btn_map_edit = Utils.findRequiredView(source, R.id.img_btn_map_edit, "field 'imgBtnMapEdit' and method 'onViewClicked'");
        target.imgBtnMapEdit = Utils.castView(btn_map_edit, R.id.img_btn_map_edit, "field 'imgBtnMapEdit'", ImageButton.class);
        viewMapEdit = btn_map_edit;
        btn_map_edit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View btn_map_download = Utils.findRequiredView(source, R.id.img_btn_map_download, "field 'imgBtnMapDownload' and method 'onViewClicked'");
        target.imgBtnMapDownload = Utils.castView(btn_map_download, R.id.img_btn_map_download, "field 'imgBtnMapDownload'", ImageButton.class);
        viewMapDownload = btn_map_download;
        btn_map_download.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View btn_book = Utils.findRequiredView(source, R.id.img_btn_book, "field 'imgBtnBook' and method 'onViewClicked'");
        target.imgBtnBook = Utils.castView(btn_book, R.id.img_btn_book, "field 'imgBtnBook'", ImageButton.class);
        viewBook = btn_book;
        btn_book.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BookDetailActivity target = this.target;
        // A second unbind call throws, because the target reference was cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is cleared first, so later unbind calls see null and throw.
        this.target = null;

        target.topBar = null;
        target.viewCurtail = null;
        target.viewHeight = null;
        target.imgBtnMapType = null;
        target.imgBtnMapEdit = null;
        target.imgBtnMapDownload = null;
        target.imgBtnBook = null;

        // Each stored button has its listener removed, so the buttons no longer hold a reference
        // to the activity.
        viewMapType.setOnClickListener(null);
        viewMapType = null;
        viewMapEdit.setOnClickListener(null);
        viewMapEdit = null;
        viewMapDownload.setOnClickListener(null);
        viewMapDownload = null;
        viewBook.setOnClickListener(null);
        viewBook = null;
    }
}
