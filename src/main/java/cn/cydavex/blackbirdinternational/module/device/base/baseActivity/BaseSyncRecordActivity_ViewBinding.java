/*
 * Connects a BaseSyncRecordActivity to its layout. The constructor finds the title, device-status
 * and list views by id under a root view and stores them in the activity's fields. It also routes
 * clicks on the close button to the activity's onViewClicked. unbind undoes all of it and works
 * only once per binder.
 */
package cn.cydavex.blackbirdinternational.module.device.base.baseActivity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class BaseSyncRecordActivity_ViewBinding implements Unbinder {
    private BaseSyncRecordActivity target;

    private View imgBtnClose;

    public BaseSyncRecordActivity_ViewBinding(BaseSyncRecordActivity target) {
        // With no root view given, lookups start from the window's decor view, which holds the
        // whole activity content.
        this(target, target.getWindow().getDecorView());
    }

    public BaseSyncRecordActivity_ViewBinding(final BaseSyncRecordActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDeviceStatus = Utils.findRequiredViewAsType(source, R.id.tv_device_status, "field 'tvDeviceStatus'", TextView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        View view;
        // If no view has this id, the lookup throws, and the quoted text names the member that
        // needed it.
        view = Utils.findRequiredView(source, R.id.img_btn_close, "method 'onViewClicked'");
        imgBtnClose = view;
        // The debouncing listener ignores clicks that come in quick succession, so a rapid double
        // tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BaseSyncRecordActivity target = this.target;
        // target also serves as the bound flag: the first unbind clears it, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvDeviceStatus = null;
        target.rvList = null;

        // Removing the listener drops the anonymous class's hold on the activity.
        imgBtnClose.setOnClickListener(null);
        imgBtnClose = null;
    }
}
