/*
 * Gives the app's fragments a fixed setup order: onAttach stores the context and host activity,
 * onCreate passes the arguments to getBundle and then runs initParam, and onCreateView inflates
 * and binds the layout before initView and initData. On top of that it offers toasts, at most one
 * loading dialog per fragment, keyboard hiding, and helpers that start activities. The helpers use
 * mActivity, so they work only after onAttach.
 */
package cn.cydavex.sdk.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import cn.cydavex.sdk.R;
import cn.cydavex.sdk.ui.custom.LoadingDialog;
import cn.cydavex.sdk.util.ToastUtil;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments. onCreate hands the arguments to getBundle and then runs initParam;
 * onCreateView inflates getLayoutId, binds it with ButterKnife and runs initView and initData.
 */
public abstract class BaseCompatFragment extends SupportFragment {

    protected Context mContext;
    protected Activity mActivity;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity is captured once here; the dialog, keyboard and intent helpers below
        // all rely on it.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before initParam, so initParam (where BaseMvpCompatFragment attaches
        // the presenter) can already use them.
        getBundle(getArguments());
        initParam();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false keeps the container from adding the view; the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before initView, so the bound fields are already set when initView runs.
        ButterKnife.bind(this, view);
        initView(view, savedInstanceState);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before super.onDestroy so it does not stay on screen after the
        // fragment is gone.
        closeCustomLoadingDialog();
        super.onDestroy();
    }

    /**
     * Receives the fragment's arguments (null when none were set).
     */
    protected void getBundle(Bundle bundle) {
    }

    protected void initParam() {
    }

    public abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected void initData() {
    }

    public Activity getBindActivity() {
        return mActivity;
    }

    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    public void showToast(int resId) {
        ToastUtil.showToast(getString(resId));
    }

    /**
     * Shows the loading dialog with the message; a dialog already showing just takes the new
     * message.
     */
    public void showCustomLoadingDialog(String msg) {
        // When a dialog is already showing, only its text changes, so repeated calls never stack a
        // second dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setContent(msg);
            return;
        }
        // The dialog is built on mActivity, so it shows in the host activity's window.
        loadingDialog = new LoadingDialog(mActivity, R.layout.dialog_layout_loading, R.style.LoadingDialogTheme, msg);
        loadingDialog.show();
    }

    public void closeCustomLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        // The field is cleared even when the dialog was not showing, so the next show builds a new
        // dialog.
        loadingDialog = null;
    }

    public void showWaitDialog(String msg) {
        showCustomLoadingDialog(msg);
    }

    public void hideWaitDialog() {
        closeCustomLoadingDialog();
    }

    /**
     * Hides the soft keyboard opened from this fragment's window.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = mActivity.getCurrentFocus();
        // When nothing in the activity has focus, the fragment's root view supplies the window
        // token instead. getView is null before onCreateView or after the view is destroyed, and
        // then nothing is hidden.
        View view = focus != null ? focus : getView();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void startNewActivity(Class<?> clz) {
        startActivity(new Intent(mActivity, clz));
    }

    public void startNewActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(mActivity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startNewActivity(Class<?> clz, Intent intent) {
        // setClass replaces any target already set on the given intent; its extras and flags stay.
        intent.setClass(mActivity, clz);
        startActivity(intent);
    }

    public void startNewActivity(Class<?> clz, Intent intent, boolean isTransAnim) {
        startNewActivity(clz, intent);
        if (isTransAnim) {
            // The transition is set on the host activity right after the start: a5 as the enter
            // animation and none for exit.
            mActivity.overridePendingTransition(R.anim.a5, 0);
        }
    }

    public void startNewActivity(Intent intent) {
        // Calling the fragment's startActivity, not mActivity's, keeps the start tied to this
        // fragment.
        startActivity(intent);
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void startNewActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(new Intent(mActivity, clz), requestCode);
    }

    public void startNewActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(mActivity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void startNewActivityForResult(Class<?> clz, Intent intent, int requestCode) {
        intent.setClass(mActivity, clz);
        startActivityForResult(intent, requestCode);
    }
}
