package cn.cydavex.sdk.base.actvity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydavex.sdk.R;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;

/**
 * Base of the activities with a presenter. initParam attaches the presenter from initPresenter to
 * its model and this view, so a subclass can use mPresenter right after super.initParam();
 * onDestroy detaches it. initView prepares the loading, empty and network-error views that list
 * screens put into their adapters.
 *
 * @param <P> the screen's presenter
 */
public abstract class BaseMvpCompatActivity<P extends BasePresenter> extends BaseCompatActivity implements IBaseActivity {

    protected P mPresenter;

    protected View loadingView;
    protected AnimationDrawable mAnimation;
    protected View emptyView;
    protected TextView tvLoadEmpty;
    /**
     * A tap on it calls onErrorViewClick.
     */
    protected View errorView;

    /**
     * The presenter of this screen.
     */
    public abstract BasePresenter initPresenter();

    /**
     * This runs inside BaseCompatActivity.onCreate before setContentView, so the presenter's
     * onStart fires before any view is bound.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initParam() {
        super.initParam();
        mPresenter = (P) initPresenter();
        // A screen without a presenter returns null from initPresenter.
        if (mPresenter != null) {
            mPresenter.attachMV(mPresenter.getModel(), this);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // These views are inflated with no parent and stay detached until a list screen adds them
        // to its adapter.
        loadingView = inflater.inflate(R.layout.view_loading, null);
        ImageView imgLoading = loadingView.findViewById(R.id.iv_loading);
        // The background of iv_loading must be an animation-list, or this cast fails.
        mAnimation = (AnimationDrawable) imgLoading.getBackground();
        emptyView = inflater.inflate(R.layout.view_empty, null);
        tvLoadEmpty = emptyView.findViewById(R.id.tv_load_empty_tip);
        errorView = inflater.inflate(R.layout.view_network_error, null);
        errorView.setOnClickListener(this::onErrorViewClick);
    }

    /**
     * Shows the loading state of the screen's list.
     */
    protected void showLoading() {
    }

    /**
     * Called when the network-error view is tapped, to load again.
     */
    protected void onErrorViewClick(View view) {
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached after super.onDestroy, so the loading dialog is already closed
        // when the view is cleared.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachMV();
        }
    }
}
