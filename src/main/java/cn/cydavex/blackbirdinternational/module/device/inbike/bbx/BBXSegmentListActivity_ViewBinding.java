/*
 * Butter Knife-style binder that finds the top bar, the empty-list tip text and the list view in a
 * root view and assigns them to the activity's fields, then clears those fields on unbind.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.XListView;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class BBXSegmentListActivity_ViewBinding implements Unbinder {
    private BBXSegmentListActivity target;

    public BBXSegmentListActivity_ViewBinding(BBXSegmentListActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's layout must already
        // be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public BBXSegmentListActivity_ViewBinding(BBXSegmentListActivity target, View source) {
        this.target = target;

        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
        target.segmentNoneTipView = Utils.findRequiredViewAsType(source, R.id.segment_none_text, "field 'segmentNoneTipView'", TextView.class);
        target.xListView = Utils.findRequiredViewAsType(source, R.id.segment_xlistview, "field 'xListView'", XListView.class);
    }

    @Override
    public void unbind() {
        BBXSegmentListActivity target = this.target;
        // Target is nulled on the first unbind, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
        target.segmentNoneTipView = null;
        target.xListView = null;
    }
}
