/*
 * Shows a list of three entries, and each entry opens DeviceCadenceActivity with its own type
 * index (0, 1 or 2) stored under the extras key cadenceType. initView adds the back button and
 * title, builds three chevron rows and adds them to the group list as one section.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.os.Bundle;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class DeviceCadenceSelectActivity extends BaseCompatActivity {
    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.lv_group)
    QMUIGroupListView lvGroup;

    @Override
    protected void initView(Bundle args) {
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> finish());
        topBar.setTitle(getString(R.string.device_cadence_select_title));

        QMUICommonListItemView speedCadence = lvGroup.createItemView(getString(R.string.device_cadence_speed_item));
        speedCadence.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        speedCadence.setOnClickListener(v -> {
            goToCadenceActivity(0);
        });
        QMUICommonListItemView cadence = lvGroup.createItemView(getString(R.string.device_cadence_item));
        cadence.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        cadence.setOnClickListener(v -> {
            goToCadenceActivity(1);
        });
        QMUICommonListItemView speed = lvGroup.createItemView(getString(R.string.device_speed_item));
        speed.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        speed.setOnClickListener(v -> {
            goToCadenceActivity(2);
        });
        // Items appear in the order they are added, so the on-screen order matches the type values
        // 0, 1, 2 passed by the click handlers.
        QMUIGroupListView.newSection(this).addItemView(speedCadence, null).addItemView(cadence, null).addItemView(speed, null).addTo(lvGroup);
    }

    /**
     * Packs the type into a Bundle and hands it to the base class's startActivity overload; the
     * receiving activity must read the same key, cadenceType, for the choice to arrive.
     */
    private void goToCadenceActivity(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("cadenceType", type);
        startActivity(DeviceCadenceActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_cadence_select;
    }
}
