/*
 * Binds the reset screen's widgets to the activity's fields and routes clicks on the get-code,
 * back and reset buttons to its onViewClicked. unbind then undoes all of that. The three click
 * targets are kept in fields so that unbind can remove their listeners.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class RegisterReSetActivity_ViewBinding implements Unbinder {

    private RegisterReSetActivity target;
    private View view7f0a00a9;
    private View view7f0a01c9;
    private View view7f0a00b8;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set when this runs.
     */
    public RegisterReSetActivity_ViewBinding(RegisterReSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RegisterReSetActivity_ViewBinding(final RegisterReSetActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the view is missing or has a different type, and the quoted text
        // names the field in the error message.
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account
                , "field 'etAccount'", EditText.class);
        target.etPsw = Utils.findRequiredViewAsType(source, R.id.et_psw
                , "field 'etPsw'", EditText.class);
        target.etPswAgain = Utils.findRequiredViewAsType(source, R.id.et_psw_again
                , "field 'etPswAgain'", EditText.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code
                , "field 'etCode'", EditText.class);
        // The get-code button is both a field and a click target, so it is found once, cast for
        // the field and kept for its listener.
        view = Utils.findRequiredView(source, R.id.btn_get_code
                , "field 'btnGetCode' and method 'onViewClicked'");
        target.btnGetCode = Utils.castView(view, R.id.btn_get_code
                , "field 'btnGetCode'", Button.class);
        view7f0a00a9 = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // dispatched, so a fast double tap does not request two codes or two resets.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The back and reset views have no fields in the activity, so they are kept here only to
        // detach their listeners later.
        view = Utils.findRequiredView(source, R.id.img_btn_back
                , "method 'onViewClicked'");
        view7f0a01c9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reset_psw
                , "method 'onViewClicked'");
        view7f0a00b8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        RegisterReSetActivity target = this.target;
        // A second call throws, because the first call has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target =null ;

        target.etAccount = null;
        target.etPsw = null;
        target.etPswAgain = null;
        target.etCode = null;
        target.btnGetCode = null;

        // Removing the listeners drops the anonymous classes that hold target, so the views no
        // longer keep the activity reachable.
        view7f0a00a9.setOnClickListener(null);
        view7f0a00a9 = null;
        view7f0a01c9.setOnClickListener(null);
        view7f0a01c9 = null;
        view7f0a00b8.setOnClickListener(null);
        view7f0a00b8 = null;

    }
}
