/*
 * Attaches the four views of the search screen to the activity's fields by id, and detaches them
 * when unbind is called.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.XListView;

public class BBXSearchSegmentListActivity_ViewBinding implements Unbinder {

    private BBXSearchSegmentListActivity target;

    public BBXSearchSegmentListActivity_ViewBinding(BBXSearchSegmentListActivity target) {
        // Searches from the window's decor view, so every view in the layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    public BBXSearchSegmentListActivity_ViewBinding(BBXSearchSegmentListActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or the wrong view type throws while binding
        // instead of leaving the field null.
        target.xListView = Utils.findRequiredViewAsType(source, R.id.segment_xlistview, "field 'xListView'", XListView.class);
        target.searchSegmentInput = Utils.findRequiredViewAsType(source, R.id.segment_edit_msg, "field 'searchSegmentInput'", EditText.class);
        target.centerImg = Utils.findRequiredViewAsType(source, R.id.segment_center_img, "field 'centerImg'", ImageView.class);
        target.centerText = Utils.findRequiredViewAsType(source, R.id.segment_center_text, "field 'centerText'", TextView.class);
    }

    @Override
    public void unbind() {
        BBXSearchSegmentListActivity target = this.target;
        // A second unbind throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.xListView = null;
        target.searchSegmentInput = null;
        target.centerImg = null;
        target.centerText = null;
    }
}
