/*
 * Pages a fixed list of fragments, taking titles from a parallel list. A fragment is shown when
 * its page is created and hidden when its page is destroyed, so it stays in the fragment manager.
 */
package cn.cydavex.blackbirdinternational.module.user.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonFriendFragmentAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<String> tabs;

    public PersonFriendFragmentAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<String> tabTitleList) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
        this.tabs = tabTitleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        // Only fragments sets the count, so tabs needs a title for every index below it.
        return fragments == null ? 0 : fragments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentManager.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The base destroyItem is skipped, and the fragment to hide is found by position in
        // fragments, not taken from object.
        fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager treat every page as changed each time notifyDataSetChanged runs.
        return POSITION_NONE;
    }
}
