package cn.cydavex.sdk.base.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.cydavex.sdk.R;
import cn.cydavex.sdk.base.BasePresenter;

/**
 * Base of the list fragments: prepares the loading, empty and network-error views that the
 * subclass puts into its adapter, and shows loading when the fragment is first seen.
 *
 * @param <P> the screen's presenter
 */
public abstract class BaseRecycleFragment<P extends BasePresenter> extends BaseMvpCompatFragment<P> {

    protected View loadingView;
    protected AnimationDrawable mAnimation;
    protected View emptyView;
    protected TextView tvLoadEmpty;
    /**
     * A tap on it calls onErrorViewClick.
     */
    protected View errorView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is set in onAttach, which comes before onCreate. These views exist before
        // onCreateView, so initView can hand them to an adapter.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        loadingView = inflater.inflate(R.layout.view_loading, null);
        ImageView imgLoading = loadingView.findViewById(R.id.iv_loading);
        // iv_loading must have an animation-list background, or this cast fails.
        mAnimation = (AnimationDrawable) imgLoading.getBackground();
        emptyView = inflater.inflate(R.layout.view_empty, null);
        tvLoadEmpty = emptyView.findViewById(R.id.tv_load_empty_tip);
        errorView = inflater.inflate(R.layout.view_network_error, null);
        errorView.setOnClickListener(this::onErrorViewClick);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The fragmentation library calls onLazyInitView when the fragment is first shown, so
        // loading starts only for a page the user reaches.
        showLoading();
    }

    /**
     * Shows the loading state of the list.
     */
    protected abstract void showLoading();

    /**
     * Called when the network-error view is tapped, to load again.
     */
    protected abstract void onErrorViewClick(View view);
}
