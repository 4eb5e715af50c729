/*
 * Finds the six RideRankActivity views by id, either under the window's decor view or under a
 * given view, and stores them in the activity's fields. unbind nulls those fields and drops the
 * activity reference.
 */
package cn.cydavex.blackbirdinternational.module.rank;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class RideRankActivity_ViewBinding implements Unbinder {
    private RideRankActivity target;

    public RideRankActivity_ViewBinding(RideRankActivity target) {
        // The decor view only holds the bound views once the activity has set its content layout.
        this(target, target.getWindow().getDecorView());
    }

    public RideRankActivity_ViewBinding(RideRankActivity target, View source) {
        this.target = target;

        // The required lookups throw if an id is absent or has the wrong type, and the quoted
        // field name goes into that error.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.portrait, "field 'imageView'", ImageView.class);
        target.photoImageView = Utils.findRequiredViewAsType(source, R.id.record_crop_map, "field 'photoImageView'", ImageView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.top_empty, "field 'emptyView'");
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fl_portrait, "field 'frameLayout'", FrameLayout.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'textView'", TextView.class);
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_bottom_data, "field 'relativeLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RideRankActivity target = this.target;
        // A second unbind call fails here, because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.photoImageView = null;
        target.emptyView = null;
        target.frameLayout = null;
        target.textView = null;
        target.relativeLayout = null;
    }
}
