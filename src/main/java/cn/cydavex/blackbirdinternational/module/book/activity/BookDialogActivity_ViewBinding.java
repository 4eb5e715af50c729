/*
 * Connects BookDialogActivity to its layout. The constructor finds the name field and both buttons
 * in the source view, stores the field on the activity and sends clicks on either button to
 * onViewClicked through a debouncing listener. unbind reverses this by clearing the field and both
 * listeners, and it works only once.
 */
package cn.cydavex.blackbirdinternational.module.book.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class BookDialogActivity_ViewBinding implements Unbinder {
    private BookDialogActivity target;

    private View btnCancelView;
    private View btnConfirmView;

    public BookDialogActivity_ViewBinding(BookDialogActivity target) {
        // Searches the window's decor view, so the whole activity layout is covered.
        this(target, target.getWindow().getDecorView());
    }

    public BookDialogActivity_ViewBinding(final BookDialogActivity target, View source) {
        this.target = target;

        // Required lookups fail when the id is absent from the layout, and the quoted text names
        // the member in that error.
        target.tvRouteBook = Utils.findRequiredViewAsType(source, R.id.tv_route_book, "field 'tvRouteBook'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClicked'");
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onViewClicked'");
        btnConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        BookDialogActivity target = this.target;
        // A second call throws because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRouteBook = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
    }
}
