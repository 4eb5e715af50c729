package cn.cydavex.sdk.base;

/**
 * Base of the presenters. A screen attaches itself and the presenter's model with attachMV when
 * it is created and detaches on destroy, so callbacks arriving later find mIView null.
 *
 * @param <M> the contract's model
 * @param <V> the contract's view
 */
public abstract class BasePresenter<M, V> {

    /**
     * Set together with mIView by attachMV; detachMV clears only the view, so the model stays set
     * after the screen is destroyed.
     */
    protected M mIModel;
    protected V mIView;

    /**
     * The model this presenter works with.
     */
    public abstract M getModel();

    /**
     * Called once the model and view are attached.
     */
    public abstract void onStart();

    public void attachMV(M model, V view) {
        this.mIModel = model;
        this.mIView = view;
        onStart();
    }

    /**
     * Any callback that arrives after this must check mIView for null before using it.
     */
    public void detachMV() {
        mIView = null;
    }
}
