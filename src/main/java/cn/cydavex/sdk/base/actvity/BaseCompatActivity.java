package cn.cydavex.sdk.base.actvity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.cydavex.sdk.R;
import cn.cydavex.sdk.base.AppManager;
import cn.cydavex.sdk.helper.MultiLanguageUtil;
import cn.cydavex.sdk.ui.custom.LoadingDialog;
import cn.cydavex.sdk.util.ToastUtil;

import com.google.android.material.snackbar.Snackbar;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's activities. onCreate runs initParam, then (unless a subclass cleared
 * isDoNextMethod there) sets the layout of getLayoutId, binds it with ButterKnife, runs initView
 * and initData, and registers the activity with AppManager.
 */
public abstract class BaseCompatActivity extends SupportActivity implements View.OnClickListener {

    protected Context mContext;
    /**
     * In default mode initParam gives the activity a white status bar with dark icons; a subclass
     * that sets up its own status bar clears this before calling super.initParam().
     */
    protected boolean isDefaultMode = true;
    /**
     * A subclass clears this in initParam to skip layout, binding and registration, for example
     * when it finishes right away.
     */
    protected boolean isDoNextMethod = true;
    private LoadingDialog loadingDialog;

    /**
     * initParam runs before getLayoutId and setContentView, so a subclass can read its intent and
     * pick a layout or clear isDoNextMethod there. Registration with AppManager comes last, after
     * the views are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam();
        // When this is cleared, none of the steps below run and the activity is never added to
        // AppManager.
        if (isDoNextMethod) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
            initView(savedInstanceState);
            initData();
            AppManager.getAppManager().addActivity(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The chosen language is applied before any resource is read.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    /**
     * mContext is set outside the isDefaultMode check, so a subclass that clears isDefaultMode
     * must still call super.initParam().
     */
    protected void initParam() {
        mContext = this;
        if (isDefaultMode) {
            // The icons are switched to dark because the bar is white; light icons would not show
            // on it.
            getWindow().setStatusBarColor(Color.WHITE);
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
    }

    protected abstract int getLayoutId();

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window does not outlive the
        // finishing activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
        // This is called even when a cleared isDoNextMethod kept the activity from being added.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onClick(View v) {
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Finishes every open activity of the app.
     */
    public void finishAll() {
        AppManager.getAppManager().finishAllActivity();
    }

    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showShortToast(String msg) {
        ToastUtil.showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showLongToast(String msg) {
        ToastUtil.showToast(msg, Toast.LENGTH_LONG);
    }

    public void showSnackBarShort(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackBarLong(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the loading dialog with the message; a dialog already showing just takes the new
     * message.
     */
    public void showCustomLoadingDialog(String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setContent(msg);
            return;
        }
        // A new dialog is built on each show, because closeCustomLoadingDialog drops the
        // reference.
        loadingDialog = new LoadingDialog(this, R.layout.dialog_layout_loading, R.style.LoadingDialogTheme, msg);
        loadingDialog.show();
    }

    public void closeCustomLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // cancel rather than dismiss, so any cancel listener of the dialog runs too.
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    public void showWaitDialog(String msg) {
        showCustomLoadingDialog(msg);
    }

    public void hideWaitDialog() {
        closeCustomLoadingDialog();
    }

    /**
     * Hides the soft keyboard of the focused view.
     */
    public void hideKeyboard() {
        hiddenKeyboard();
    }

    /**
     * Hides the soft keyboard of the focused view; false when nothing has focus or it was not
     * shown.
     */
    protected boolean hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm != null && view != null) {
            // Flags 0 hide the keyboard whether it was opened implicitly or explicitly.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The caller's intent is changed in place: its target becomes clz.
     */
    public void startActivity(Class<?> clz, Intent intent) {
        intent.setClass(this, clz);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(new Intent(this, clz), requestCode);
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * The caller's intent is changed in place: its target becomes clz.
     */
    public void startActivityForResult(Class<?> clz, Intent intent, int requestCode) {
        intent.setClass(this, clz);
        startActivityForResult(intent, requestCode);
    }

    public void startNewActivity(Class<?> clz) {
        startActivity(clz);
    }

    public void startNewActivity(Class<?> clz, Bundle bundle) {
        startActivity(clz, bundle);
    }

    public void startNewActivity(Class<?> clz, Intent intent) {
        startActivity(clz, intent);
    }

    /**
     * The transition must follow the start call to apply to this launch. Exit animation 0 leaves
     * the current activity without one.
     */
    public void startNewActivity(Class<?> clz, Intent intent, boolean isTransAnim) {
        startActivity(clz, intent);
        if (isTransAnim) {
            overridePendingTransition(R.anim.a5, 0);
        }
    }

    public void startNewActivity(Intent intent) {
        startActivity(intent);
    }

    public void startNewActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(clz, requestCode);
    }

    public void startNewActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        startActivityForResult(clz, bundle, requestCode);
    }

    public void startNewActivityForResult(Class<?> clz, Intent intent, int requestCode) {
        startActivityForResult(clz, intent, requestCode);
    }
}
