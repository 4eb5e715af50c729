/*
 * Pages a list of fragments in a ViewPager, one page per list element, without titles.
 */
package cn.cydavex.sdk.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of fragments without page titles.
 */
public class BaseViewPagerFragmentNoTitleAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public BaseViewPagerFragmentNoTitleAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With this behavior only the visible page's fragment is resumed; the other pages stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is stored as given, not copied, so changes to it change what getItem and
        // getCount return.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
