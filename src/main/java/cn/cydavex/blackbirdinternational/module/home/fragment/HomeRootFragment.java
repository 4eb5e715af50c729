package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.base.fragment.BaseCompatFragment;

/**
 * 首页根Fragment: hosts HomeFragment inside fl_container.
 */
public class HomeRootFragment extends BaseCompatFragment {

    public static HomeRootFragment newInstance() {
        return new HomeRootFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.root_fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // After state restore the child is already there, so only an absent HomeFragment is loaded.
        if (findChildFragment(HomeFragment.class) == null) {
            // On a fresh start this is the only place HomeFragment gets added.
            loadRootFragment(R.id.fl_container, HomeFragment.newInstance());
        }
    }
}
