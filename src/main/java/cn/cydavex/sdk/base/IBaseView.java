package cn.cydavex.sdk.base;

import android.app.Activity;

/**
 * What every screen offers its presenter.
 */
public interface IBaseView {

    void showToast(String msg);

    /**
     * Shows the loading dialog with the given text.
     */
    void showWaitDialog(String msg);

    void hideWaitDialog();

    /**
     * The hosting activity; an activity screen returns itself.
     */
    Activity getActivity();
}
