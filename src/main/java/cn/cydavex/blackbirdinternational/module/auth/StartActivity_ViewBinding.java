/*
 * Connects the start screen's countdown text and skip layout to the activity's fields and sends
 * skip clicks to onViewClicked. unbind reverses both, and it may run only once.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class StartActivity_ViewBinding implements Unbinder {

    private StartActivity target;
    private View view2131362499;

    public StartActivity_ViewBinding(StartActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public StartActivity_ViewBinding(final StartActivity target, View source) {
        this.target = target;

        View view;
        target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down
                , "field 'tvCountDown'", TextView.class);
        // The skip layout is looked up once and used both for the field and as the click target
        // kept for unbind.
        view = Utils.findRequiredView(source, R.id.ll_skip
                , "field 'llSkip' and method 'onViewClicked'");
        target.llSkip = Utils.castView(view, R.id.ll_skip
                , "field 'llSkip'", LinearLayout.class);
        view2131362499 = view;
        // The clicked view is dropped because the target's handler takes no argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        StartActivity target = this.target;
        // A second call throws, because the first call has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target =null ;

        target.tvCountDown = null;
        target.llSkip = null;

        // Clearing the listener releases its reference to the activity, so the view no longer
        // keeps it reachable.
        view2131362499.setOnClickListener(null);
        view2131362499 = null;

    }
}
