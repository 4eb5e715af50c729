/*
 * Base for the app's screens: onCreate calls initParam and, unless isDoNextMethod was cleared
 * there, sets the layout, binds views, colours the navigation bar, runs initView and initData, and
 * registers the activity with AppManager. onDestroy removes the activity from AppManager again.
 * Subclasses supply the layout id and initView, and may override initParam, initData and
 * initNavigation. The rest are shared helpers: toasts and snackbars, one reusable loading dialog
 * per activity, startActivity and startActivityForResult overloads that add transition animations
 * when isTransAnim is set, and a back key that finishes the screen.
 */
package cn.cydavex.blackbirdinternational.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.Utils;
import cn.cydavex.sdk.base.AppManager;
import cn.cydavex.sdk.helper.MultiLanguageUtil;
import cn.cydavex.sdk.ui.custom.LoadingDialog;

import com.google.android.material.snackbar.Snackbar;
import com.umeng.message.PushAgent;

import me.yokeyword.fragmentation.SupportActivity;

import org.litepal.LitePal;

public abstract class BaseActivity extends SupportActivity implements View.OnClickListener {
    private static final String TAG = "BaseActivity";
    /**
     * Static, so one value is shared by every activity built on this class.
     */
    protected static boolean isActive = false;
    protected boolean isTransAnim;
    public static final int WHAT_DID_LOAD_DATA = 0;
    public static final int WHAT_DID_REFRESH = 1;
    public static final int WHAT_DID_MORE = 2;
    /**
     * The activity's only loading dialog: null until a show method creates it, and null again
     * after closeCustomLoadingDialog.
     */
    protected LoadingDialog loadingDialog;
    public static int loadingType;
    public boolean isAutoLoading = false;
    /**
     * First stored User row, loaded in initParam; null when that table is empty.
     */
    protected User user;
    protected boolean isDefaultMode = true;
    /**
     * A subclass can set this to false in an overridden initParam to stop init before
     * setContentView; the activity is then neither laid out nor registered with AppManager.
     */
    protected boolean isDoNextMethod = true;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtil.e("baseactivity", this.getClass().getSimpleName());
        // Runs after super.onCreate so the window exists before setContentView is called.
        init(savedInstanceState);


    }

    private void init(Bundle savedInstanceState) {
        // Must come first, because it can clear isDoNextMethod and it fills mContext and user for
        // initView and initData.
        initParam();
        if (isDoNextMethod) {
            setContentView(getLayoutId());
            // Has to follow setContentView, since the bound views are looked up in the layout it
            // just inflated.
            ButterKnife.bind(this);
            initNavigation();
            initView(savedInstanceState);
            initData();

            // Registered only after the whole setup has run, so an activity stopped through
            // isDoNextMethod is never added.
            AppManager.getAppManager().addActivity(this);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);


    protected void initData() {

    }

    protected void initParam() {
        mContext = BaseActivity.this;
        // Read again on every onCreate, so a user saved or removed since an earlier screen is seen
        // here.
        user = LitePal.findFirst(User.class);
        // 打开程序统计
        PushAgent.getInstance(AppApplication.getContext()).onAppStart();
    }


    @Override
    public void onClick(View v) {

    }


    protected void initNavigation() {

        // Fixed colour for every screen; override initNavigation to change or skip it.
        getWindow().setNavigationBarColor(Color.parseColor("#373638"));
    }



    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before the superclass sees it, so resources and inflated views use the
        // language chosen through MultiLanguageUtil.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of addActivity in init; it is also called for activities that init never
        // registered.
        AppManager.getAppManager().finishActivity(this);
    }



    /**
     * Finishes every activity AppManager tracks, then releases the wake lock held through Utils.
     */
    public void finishAll() {
        AppManager.getAppManager().finishAllActivity();
        Utils.releaseWakeLock();
    }

    /**
     * 把需要退出的Activity放到销毁的List
     *
     * @param moduleName
     * @param mActivity
     */
    public void putActivityToDestroyList(String moduleName, Activity mActivity) {
        // Groups the activity under moduleName so destroyActivity can later finish the whole group
        // together.
        AppManager.getAppManager().putActivityToDestroyList(moduleName, mActivity);
    }

    /**
     * 销毁需要退出的Activity退出的模块
     *
     * @param moduleName
     */
    public void destroyActivity(String moduleName) {
        AppManager.getAppManager().finishActivity(moduleName);
    }

    public void exit() {
        // Delegates the whole app shutdown to AppManager, passing this activity as context.
        AppManager.getAppManager().appExit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, finishes the screen and consumes the
        // key; repeats from a held key go to super and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        super.onKeyDown(keyCode, event);
        return false;
    }

    public void showShortToast(String msg) {
        // Uses the application context so the toast does not keep this activity alive.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }



    /**
     * Affects only a dialog that already exists; before the first show, or after close sets the
     * field to null, it does nothing, and a new dialog starts with default settings.
     */
    public void setCancelable(boolean flag) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(flag);
        }
    }



    public void setCancelableLoadingDialogOfOutSide(boolean cancelOutside) {
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(cancelOutside);

        }
    }

    public void showCustomLoadingDialog() {
        // An existing dialog is reused only when it is not already showing. If one is showing, it
        // is left as it is.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (loadingDialog == null) {
            // Created lazily with the default loading text; later calls reuse this instance until
            // it is closed.
            loadingDialog = new LoadingDialog(BaseActivity.this, R.layout.dialog_layout_loading, R.style.LoadingDialogTheme, getString(R.string.base_loading));
            loadingDialog.show();
        }
    }

    public void showCustomLoadingDialog(String msg) {
        // Always builds a fresh dialog, closing any current one before replacing the reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(BaseActivity.this, R.layout.dialog_layout_loading, R.style.LoadingDialogTheme, msg);
        loadingDialog.show();
    }

    public void closeCustomLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Only a showing dialog is cancelled and dropped; a hidden one stays referenced and is
            // shown again by the no-argument show.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }


    /**
     * 启动新的activity 动画效果
     *
     * @param c
     */
    public void startActivity(Class<?> c) {

        // overridePendingTransition must follow startActivity to change the animation of the
        // transition just started.
        startActivity(new Intent(this, c));
        if (isTransAnim) {
            overridePendingTransition(R.anim.activity_start_zoom_in, R.anim.activity_start_zoom_out);
        }
    }

    /**
     * 启动新的activity 动画效果
     *
     * @param intent
     */
    public void startActivity(Class<?> c, Intent intent) {
        intent.setClass(this, c);
        startActivity(intent);
        if (isTransAnim) {
            overridePendingTransition(R.anim.activity_start_zoom_in, R.anim.activity_start_zoom_out);
        }
    }

    /**
     * 启动新的activity 动画效果
     *
     * @param intent
     */
    public void startActivity(Class<?> c, Intent intent, boolean isTransAnim) {
        intent.setClass(this, c);
        startActivity(intent);
        if (isTransAnim) {
            // The parameter hides the field, so this call decides the animation itself: enter
            // animation a5 and no exit animation.
            overridePendingTransition(R.anim.a5, 0);
        }
    }

    /**
     * 启动新的activity 动画效果
     *
     * @param c
     * @param b
     */
    public void startActivity(Class<?> c, Bundle b) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
        if (isTransAnim) {
            overridePendingTransition(R.anim.activity_start_zoom_in, R.anim.activity_start_zoom_out);
        }
    }

    public void startIntent(Intent intent) {
        // Starts the intent with no extra transition, whatever isTransAnim says.
        startActivity(intent);
    }

    /**
     * 需要返回结果数据的 动画
     *
     * @param c
     * @param b
     * @param requestCode
     */
    public void startActivityForResult(Class<?> c, Bundle b, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        if (b != null) {
            intent.putExtras(b);
        }
        // The result comes back through onActivityResult with this requestCode; the animation is
        // then applied to the transition just started.
        startActivityForResult(intent, requestCode);
        if (isTransAnim) {
            overridePendingTransition(R.anim.activity_start_zoom_in, R.anim.activity_start_zoom_out);
        }
    }

    /**
     * 需要返回结果数据的 动画
     *
     * @param c
     * @param intent
     * @param requestCode
     */
    public void startActivityForResult(Class<?> c, Intent intent, int requestCode) {
        intent.setClass(this, c);
        startActivityForResult(intent, requestCode);
        if (isTransAnim) {
            overridePendingTransition(R.anim.activity_start_zoom_in, R.anim.activity_start_zoom_out);
        }
    }

    /**
     * 需要返回结果数据,有动画效果
     */
    public void startActivityForResult(Class<?> c, Intent intent, int requestCode, boolean isTransAnim) {
        intent.setClass(this, c);
        startActivityForResult(intent, requestCode);
        if (isTransAnim) {
            overridePendingTransition(R.anim.a5, 0);
        }
    }





    /**
     * 退出动画
     */
    @Override
    public void finish() {
        // The exit animation is set after super.finish, which is the order needed to replace the
        // closing transition.
        super.finish();
        if (isTransAnim) {
            overridePendingTransition(R.anim.activity_finish_trans_in, R.anim.activity_finish_trans_out);
        }
    }


    /**
     * 隐藏键盘
     *
     * @return
     */
    protected boolean hiddenKeyboard() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                // Returns whether the keyboard was hidden; with no focused view or no input
                // service the method returns false.
                return (imm.hideSoftInputFromWindow(view.getWindowToken(), 0));
            }
        }
        return (false);
    }



    protected boolean isTransAnim() {
        return isTransAnim;
    }

    protected void setIsTransAnim(boolean isTransAnim) {
        this.isTransAnim = isTransAnim;
    }

    public void showSnackBarShort(View view, String msg) {
        // The view is used to find a parent layout to show the snackbar in, so it must already be
        // attached.
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();

    }

    public void showSnackBarLong(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }


}
