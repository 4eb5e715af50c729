/*
 * Connects HomeMomentsFragment's rvList field to the RecyclerView with id rv_list inside the given
 * root view, and clears it again on unbind. The constructor's lookup fails if that view is missing
 * or has another type.
 */
package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class HomeMomentsFragment_ViewBinding implements Unbinder {
    private HomeMomentsFragment target;

    @UiThread
    public HomeMomentsFragment_ViewBinding(HomeMomentsFragment target, View source) {
        this.target = target;

        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeMomentsFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;
    }
}
