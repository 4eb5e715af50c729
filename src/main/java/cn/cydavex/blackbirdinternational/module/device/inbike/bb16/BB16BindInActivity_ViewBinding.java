/*
 * Binds the @BindView fields of BB16BindInActivity. Each constructor looks up every id under a
 * root view, by default the window's decor view, and assigns the typed result to the matching
 * field. unbind clears all of them again.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bb16;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUILoadingView;

public class BB16BindInActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private BB16BindInActivity target;

    public BB16BindInActivity_ViewBinding(BB16BindInActivity target) {
        // The decor view is the search root, so this must run after the layout is set, or the
        // required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public BB16BindInActivity_ViewBinding(BB16BindInActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or is not of the given type, and the quoted
        // string names the field in that error.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_title, "field 'titleView'", TextView.class);
        target.batteryView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_battery, "field 'batteryView'", TextView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'loadingView'", QMUILoadingView.class);
        target.deviceConnectStatusImage = Utils.findRequiredViewAsType(source, R.id.img_device_connect_status, "field 'deviceConnectStatusImage'", ImageView.class);
        target.deviceConnectView = Utils.findRequiredViewAsType(source, R.id.tv_device_connect, "field 'deviceConnectView'", TextView.class);
        target.bindTipView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_tips, "field 'bindTipView'", TextView.class);
        target.bindingLayout = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_layout, "field 'bindingLayout'", RelativeLayout.class);
        target.bondFunctionLayout = Utils.findRequiredViewAsType(source, R.id.id_isbinding_layout, "field 'bondFunctionLayout'", LinearLayout.class);
        target.updateLayout = Utils.findRequiredViewAsType(source, R.id.bind_update_layout, "field 'updateLayout'", RelativeLayout.class);
        target.updateRedIcon = Utils.findRequiredViewAsType(source, R.id.bind_version_update_red_icon, "field 'updateRedIcon'", ImageView.class);
        target.updateTipsView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_update_tips, "field 'updateTipsView'", TextView.class);
        target.disconnectButton = Utils.findRequiredViewAsType(source, R.id.btn_disconnect, "field 'disconnectButton'", Button.class);
        target.logoImageView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_logo, "field 'logoImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second call throws because the first one set target to null, so each binding can be
        // unbound only once.
        BB16BindInActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // All thirteen bound fields are set to null so the activity holds no views once unbound.
        target.titleView = null;
        target.batteryView = null;
        target.loadingView = null;
        target.deviceConnectStatusImage = null;
        target.deviceConnectView = null;
        target.bindTipView = null;
        target.bindingLayout = null;
        target.bondFunctionLayout = null;
        target.updateLayout = null;
        target.updateRedIcon = null;
        target.updateTipsView = null;
        target.disconnectButton = null;
        target.logoImageView = null;
    }
}
