/*
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation), written from this app's calls; not the
 * library's code. An AppCompatActivity that loads root fragments into a container, shows one of several roots, finds
 * fragments by class, pops the back stack and routes Back through onBackPressedSupport.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {

    /** Adds the root fragment to the container as the first back-stack entry, tagged with its class name. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        FragmentNavigator.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    /** Adds all fragments to the container at once and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentNavigator.loadMultipleRoot(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows the given fragment and hides the others in its container. */
    public void showHideFragment(SupportFragment showFragment) {
        FragmentNavigator.showHide(getSupportFragmentManager(), showFragment);
    }

    /** The fragment of that class in this activity's fragment manager, or null. */
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return FragmentNavigator.find(getSupportFragmentManager(), fragmentClass);
    }

    /** Pops the top back-stack entry. */
    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Unlike Fragmentation, which first lets the top fragment's onBackPressedSupport take Back,
     * this stub goes straight to the activity's own handling.
     */
    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** Pops a fragment when more than the root is stacked; otherwise finishes the activity. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /** Shared fragment transactions of SupportActivity and SupportFragment. */
    static final class FragmentNavigator {

        private FragmentNavigator() {
        }

        static void loadRoot(FragmentManager fm, int containerId, SupportFragment toFragment) {
            String tag = toFragment.getClass().getName();
            fm.beginTransaction()
                    .add(containerId, toFragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }

        static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, SupportFragment... toFragments) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < toFragments.length; i++) {
                SupportFragment fragment = toFragments[i];
                ft.add(containerId, fragment, fragment.getClass().getName());
                if (i != showPosition) {
                    ft.hide(fragment);
                }
            }
            ft.commitAllowingStateLoss();
        }

        static void showHide(FragmentManager fm, SupportFragment showFragment) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != showFragment && fragment.getId() == showFragment.getId() && !fragment.isHidden()) {
                    ft.hide(fragment);
                }
            }
            ft.show(showFragment);
            ft.commitAllowingStateLoss();
        }

        static <T extends SupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
            Fragment fragment = fm.findFragmentByTag(fragmentClass.getName());
            return fragmentClass.isInstance(fragment) ? fragmentClass.cast(fragment) : null;
        }
    }
}
