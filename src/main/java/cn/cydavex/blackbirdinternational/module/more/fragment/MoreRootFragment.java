/*
 * Acts as the container for the More tab. initView loads MoreFragment into fl_container only when
 * no MoreFragment child already exists. This avoids adding a second copy when the child is already
 * present, for example after state restoration.
 */
package cn.cydavex.blackbirdinternational.module.more.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.base.fragment.BaseCompatFragment;

public class MoreRootFragment extends BaseCompatFragment
{
    public static MoreRootFragment newInstance()
    {
        MoreRootFragment fragment = new MoreRootFragment();
        return fragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.root_fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState)
    {
        if (findChildFragment(MoreFragment.class) == null)
        {
            loadRootFragment(R.id.fl_container, MoreFragment.newInstance());
        }
    }
}
