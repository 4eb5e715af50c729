/*
 * Loads BookFragment into fl_container only when no child BookFragment exists yet. This way,
 * recreating the view, for example after a state restore, reuses the existing child instead of
 * stacking a second one.
 */
package cn.cydavex.blackbirdinternational.module.book.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.base.fragment.BaseCompatFragment;

/**
 * 路书根Fragment
 */
public class BookRootFragment extends BaseCompatFragment {


    public static BookRootFragment newInstance() {
        return new BookRootFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.root_fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        if (findChildFragment(BookFragment.class) == null) {
            loadRootFragment(R.id.fl_container, BookFragment.newInstance());
        }
    }
}
