/*
 * Binds the activity's four view fields (top bar and three group lists) by looking each id up
 * under a source view, normally the window's decor view. unbind nulls the same fields. Calling it
 * a second time throws IllegalStateException because the target reference is already cleared.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class PersonInfoSetActivity_ViewBinding implements Unbinder {
    private PersonInfoSetActivity target;

    public PersonInfoSetActivity_ViewBinding(PersonInfoSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PersonInfoSetActivity_ViewBinding(PersonInfoSetActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when an id is missing or has another type; the quoted field
        // name is only used in that message.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
        target.lvBasic = Utils.findRequiredViewAsType(source, R.id.lv_basic, "field 'lvBasic'", QMUIGroupListView.class);
        target.lvCity = Utils.findRequiredViewAsType(source, R.id.lv_city, "field 'lvCity'", QMUIGroupListView.class);
        target.lvAccount = Utils.findRequiredViewAsType(source, R.id.lv_account, "field 'lvAccount'", QMUIGroupListView.class);
    }

    @Override
    public void unbind() {
        PersonInfoSetActivity target = this.target;
        // Checking the target before clearing it makes a repeated unbind an error rather than a
        // silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
        target.lvBasic = null;
        target.lvCity = null;
        target.lvAccount = null;
    }
}
