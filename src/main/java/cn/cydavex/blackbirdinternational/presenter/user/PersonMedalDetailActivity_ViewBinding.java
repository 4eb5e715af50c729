/*
 * Connects PersonMedalDetailActivity's four @BindView fields to their views by id, and clears them
 * again on unbind. The single-argument constructor searches the window's decor view. Each lookup
 * is required and must match the field's widget type. unbind nulls the target and every field, so
 * a second unbind call throws IllegalStateException.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class PersonMedalDetailActivity_ViewBinding implements Unbinder {
    private PersonMedalDetailActivity target;

    public PersonMedalDetailActivity_ViewBinding(PersonMedalDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Fills the activity's fields directly, so it must run after the layout has been set on the
     * window.
     */
    public PersonMedalDetailActivity_ViewBinding(PersonMedalDetailActivity target, View source) {
        this.target = target;

        target.imgMedal = Utils.findRequiredViewAsType(source, R.id.img_medal, "field 'imgMedal'", ImageView.class);
        target.tvHonorOthersName = Utils.findRequiredViewAsType(source, R.id.tv_honor_others_name, "field 'tvHonorOthersName'", TextView.class);
        target.imgHonorOthersLevel = Utils.findRequiredViewAsType(source, R.id.img_honor_others_level, "field 'imgHonorOthersLevel'", ImageView.class);
        target.tvHonorDetailDesc = Utils.findRequiredViewAsType(source, R.id.tv_honor_detail_desc, "field 'tvHonorDetailDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        PersonMedalDetailActivity target = this.target;
        // The target is cleared first, which makes any second unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgMedal = null;
        target.tvHonorOthersName = null;
        target.imgHonorOthersLevel = null;
        target.tvHonorDetailDesc = null;
    }
}
