/*
 * Binds a RegisterDetailCompleteActivity's views through ButterKnife. The constructor looks up the
 * portrait image, four text inputs and the sex label by resource id and stores them in the
 * activity's fields. It routes clicks on the portrait, the sex label, the back button and the
 * confirm button to the activity's single onViewClicked handler, which must tell them apart by the
 * view passed in. The four clicked views are kept here so that unbind can detach their listeners.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class RegisterDetailCompleteActivity_ViewBinding implements Unbinder {
    private RegisterDetailCompleteActivity target;

    private View view2131362341;

    private View view2131363275;

    private View view2131362249;

    private View view2131361959;

    public RegisterDetailCompleteActivity_ViewBinding(RegisterDetailCompleteActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public RegisterDetailCompleteActivity_ViewBinding(final RegisterDetailCompleteActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming the field and the method, if the id is not in the
        // layout; castView then checks that the view is an ImageView.
        view = Utils.findRequiredView(source, R.id.img_user_portrait, "field 'imgUserPortrait' and method 'onViewClicked'");
        target.imgUserPortrait = Utils.castView(view, R.id.img_user_portrait, "field 'imgUserPortrait'", ImageView.class);
        view2131362341 = view;
        // The debouncing listener keeps a quick burst of taps from calling the handler several
        // times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.etNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickname'", EditText.class);
        target.etSign = Utils.findRequiredViewAsType(source, R.id.et_sign, "field 'etSign'", EditText.class);
        target.etAge = Utils.findRequiredViewAsType(source, R.id.et_age, "field 'etAge'", EditText.class);
        target.etWeight = Utils.findRequiredViewAsType(source, R.id.et_weight, "field 'etWeight'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_sex, "field 'tvSex' and method 'onViewClicked'");
        target.tvSex = Utils.castView(view, R.id.tv_sex, "field 'tvSex'", TextView.class);
        view2131363275 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The back and confirm buttons have no field in the activity; only their click listeners
        // are bound.
        view = Utils.findRequiredView(source, R.id.img_btn_back, "method 'onViewClicked'");
        view2131362249 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onViewClicked'");
        view2131361959 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        RegisterDetailCompleteActivity target = this.target;
        // A second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgUserPortrait = null;
        target.etNickname = null;
        target.etSign = null;
        target.etAge = null;
        target.etWeight = null;
        target.tvSex = null;

        // Removing each listener drops the anonymous class that captured target, so the views no
        // longer keep the activity reachable.
        view2131362341.setOnClickListener(null);
        view2131362341 = null;
        view2131363275.setOnClickListener(null);
        view2131363275 = null;
        view2131362249.setOnClickListener(null);
        view2131362249 = null;
        view2131361959.setOnClickListener(null);
        view2131361959 = null;
    }
}
