/*
 * Hosts DeviceFragment in fl_container of root_fragment and adds it only when no DeviceFragment
 * child exists yet.
 */
package cn.cydavex.blackbirdinternational.module.device.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.base.fragment.BaseCompatFragment;

public class DeviceRootFragment extends BaseCompatFragment {
    public static DeviceRootFragment newInstance() {
        return new DeviceRootFragment();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        DeviceFragment deviceFragment = findChildFragment(DeviceFragment.class);
        // A non-null result means a child already exists, for example one recreated from saved
        // state, so a second copy is not loaded.
        if (deviceFragment == null) {
            loadRootFragment(R.id.fl_container, DeviceFragment.newInstance());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.root_fragment;
    }
}
