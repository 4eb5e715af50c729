package cn.cydavex.blackbirdinternational.base.fragment;

import androidx.fragment.app.Fragment;

import cn.cydavex.blackbirdinternational.module.user.bean.User;

/**
 * Base of the pager fragments that load lazily: isVisible follows the pager's user-visible hint,
 * and lazyLoad runs each time the page becomes visible.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Kind of the list load in progress, shared by all pages: 2 marks a load-more that appends to
     * the list, any other value a load that replaces it.
     */
    public static int loadingType;
    protected boolean isVisible;
    /**
     * The signed-in user, read by the page before its requests.
     */
    protected User user;

    /**
     * The pager calls this on every visibility change, so lazyLoad can run many times and a page
     * must cope with repeat loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set before lazyLoad runs, so the page already reads itself as visible while loading.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * Loads the page's data once it is shown.
     */
    protected abstract void lazyLoad();
}
