/*
 * Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation), written from this app's calls; not the
 * library's code. An androidx Fragment that tells when it becomes visible to the user (resumed, not hidden, its page
 * current and its parent visible): onLazyInitView the first time, then onSupportVisible / onSupportInvisible. It also
 * loads and finds child root fragments and opens the soft keyboard.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment {

    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mSupportVisible && canBeSupportVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) {
            return;
        }
        if (hidden && mSupportVisible) {
            dispatchSupportVisible(false);
        } else if (!hidden && !mSupportVisible && canBeSupportVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (!isVisibleToUser && mSupportVisible) {
            dispatchSupportVisible(false);
        } else if (isVisibleToUser && !mSupportVisible && canBeSupportVisible()) {
            dispatchSupportVisible(true);
        }
    }

    private boolean canBeSupportVisible() {
        Fragment parent = getParentFragment();
        boolean parentVisible = !(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible();
        return parentVisible && !isHidden() && getUserVisibleHint();
    }

    private void dispatchSupportVisible(boolean visible) {
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) {
            return;
        }
        // Children follow their parent: they show only while it is visible.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                SupportFragment fragment = (SupportFragment) child;
                if (visible && !fragment.mSupportVisible && fragment.isResumed() && fragment.canBeSupportVisible()) {
                    fragment.dispatchSupportVisible(true);
                } else if (!visible && fragment.mSupportVisible) {
                    fragment.dispatchSupportVisible(false);
                }
            }
        }
    }

    public final boolean isSupportVisible() {
        return mSupportVisible;
    }

    /** Called once, the first time this fragment becomes visible. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** Called each time this fragment becomes visible to the user. */
    public void onSupportVisible() {
    }

    /** Called each time this fragment stops being visible to the user. */
    public void onSupportInvisible() {
    }

    /** Adds the root child fragment to the container as the first child back-stack entry. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportActivity.FragmentNavigator.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    /** The child fragment of that class, or null. */
    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportActivity.FragmentNavigator.find(getChildFragmentManager(), fragmentClass);
    }

    /** Focuses the view and opens the soft keyboard for it. */
    protected void showSoftInput(final View view) {
        if (view == null || getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
