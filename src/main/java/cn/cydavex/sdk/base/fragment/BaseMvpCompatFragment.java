package cn.cydavex.sdk.base.fragment;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;

/**
 * Base of the fragments with a presenter. initParam attaches the presenter from initPresenter to
 * its model and this view, so a subclass can use mPresenter right after super.initParam();
 * onDestroy detaches it.
 *
 * @param <P> the screen's presenter
 */
public abstract class BaseMvpCompatFragment<P extends BasePresenter> extends BaseCompatFragment implements IBaseFragment {

    protected P mPresenter;

    /**
     * The presenter of this screen.
     */
    public abstract BasePresenter initPresenter();

    /**
     * This runs in onCreate, before onCreateView, so the presenter's onStart fires before any view
     * of the fragment exists.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initParam() {
        super.initParam();
        mPresenter = (P) initPresenter();
        if (mPresenter != null) {
            mPresenter.attachMV(mPresenter.getModel(), this);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is detached after the loading dialog has been closed in super.onDestroy.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachMV();
        }
    }
}
