/*
 * Binds UnUploadRecordListActivity's upload button, loading view and list to its fields, and sends
 * clicks on the upload and back buttons to onViewClicked, which switches on the view id. unbind
 * clears the fields and both listeners, and throws if it is called a second time.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUILoadingView;

public class UnUploadRecordListActivity_ViewBinding implements Unbinder {
    private UnUploadRecordListActivity target;

    /**
     * Held only so unbind can detach their listeners; the back button, view7f0a01c9, has no
     * activity field.
     */
    private View view7f0a05a3;
    private View view7f0a01c9;

    public UnUploadRecordListActivity_ViewBinding(UnUploadRecordListActivity target) {
        // The decor view is the search root, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public UnUploadRecordListActivity_ViewBinding(final UnUploadRecordListActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_record_upload, "field 'tvRecordUpload' and method 'onViewClicked'");
        target.tvRecordUpload = Utils.castView(view, R.id.tv_record_upload, "field 'tvRecordUpload'", TextView.class);
        view7f0a05a3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.emptyViewLoading = Utils.findRequiredViewAsType(source, R.id.empty_view_loading, "field 'emptyViewLoading'", QMUILoadingView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.img_btn_back, "method 'onViewClicked'");
        view7f0a01c9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UnUploadRecordListActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRecordUpload = null;
        target.emptyViewLoading = null;
        target.rvList = null;

        // The listeners capture the activity, so removing them drops the views' reference to it.
        view7f0a05a3.setOnClickListener(null);
        view7f0a05a3 = null;
        view7f0a01c9.setOnClickListener(null);
        view7f0a01c9 = null;
    }
}
