/*
 * Runs a logout sheet pinned full-width to the bottom of the screen. A touch that no view
 * consumes, the back key or the cancel button closes it with a slide-out transition. Logout is
 * refused while either HomeFragment flag is set or the device is offline. Otherwise bk_logOff is
 * called with the stored user's token, and an "ok" reply wipes local user, record and extra-info
 * rows, cached responses and the saved level before StartActivity opens and finishAll runs.
 * clearWebViewCache, deleteFile and clearCookies separately remove WebView databases, cache
 * directories and cookies.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.auth.StartActivity;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeFragment;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.user.bean.ExtInfo;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.io.File;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * describe：退出页面
 */
public class ExitActivity extends BaseCompatActivity {
    public static final String TAG = "ExitActivity";
    /**
     * Loaded from LitePal on the first logout tap and reused after that.
     */
    private User user;

    /**
     * Set once StartActivity has been opened, so a repeated success callback does not open it
     * again.
     */
    private boolean hasCall = false;//是否已经跳转到StartActivity

    @Override
    protected void initView(Bundle savedInstanceState) {
        LogUtil.e(TAG, "initView");
    }

    @Override
    public void onAttachedToWindow() {
        // Runs once the window is attached and its decor view has layout params to update. Zero
        // padding plus MATCH_PARENT width lets the sheet span edge to edge at the bottom.
        super.onAttachedToWindow();
        //设置填满底部
        View decorView = getWindow().getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        lp.x = 0;//设置x坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(decorView, lp);
    }

    /**
     * Activity.onTouchEvent only receives touches that no view in the window consumed, and each
     * such touch closes the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finishPage();
        return true;
    }

    /**
     * overridePendingTransition must follow finish() to replace the default transition. Here
     * push_bottom_out is passed as the enter animation, with no exit animation.
     */
    private void finishPage() {
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    /**
     * Back closes the page with the custom transition, and the event still goes to super for
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage();
        }
        return super.onKeyDown(keyCode, event);
    }


    @OnClick({R.id.btn_logout, R.id.btn_cancel, R.id.ll_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                // Refused before any request is made while either HomeFragment static flag is set
                // or there is no network.
                if (HomeFragment.isAnimationStart || HomeFragment.isPause) {
                    showShortToast(getString(R.string.exit_login_riding));
                    return;
                }
                if (!NetUtil.isConnectInternet(this)) {
                    showShortToast(getString(R.string.app_network_error));
                    return;
                }
                if (user == null) {
                    user = LitePal.findFirst(User.class);
                }
                // A network or API error only shows a toast and leaves the sheet open.
                GetRequest request = EasyHttp.get("bk_logOff")
                        .params("ton", user.getToken());
                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException throwable) {
                        showShortToast(getString(R.string.app_network_error));
                    }

                    @Override
                    public void onSuccess(String s) {
                        onLogoutCallBack(s);
                    }
                });
                break;

            case R.id.btn_cancel:
                finishPage();
                break;
            // Tapping the sheet's container only shows a hint toast and does not close the page.
            case R.id.ll_exit:
                showShortToast(getString(R.string.exit_login_out_tip));
                break;
        }
    }

    /**
     * Only a JSON reply whose "status" is "ok" clears local data. Any other status does nothing,
     * and malformed JSON is caught and printed. Rows and caches are cleared before StartActivity
     * is started.
     */
    private void onLogoutCallBack(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if ("ok".equals(jsonObject.getString("status"))) {
                LitePal.deleteAll(User.class);
                LitePal.deleteAll(Record.class);
                LitePal.deleteAll(ExtInfo.class);
                HttpCache.clearMealsUrlCache("myMedals");
                HttpCache.clearMealsUrlCache("levelHistory");
                ShareUtil.saveLevel(ExitActivity.this, -1);
                ShareUtil.clearCheckAllMedalsTime(AppApplication.getContext());

                if (!hasCall) {
                    //如果还没有跳转到StartActivity
                    hasCall = true;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(StartActivity.class);
                }
                finishAll();
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "onDestroy");
    }

    /**
     * 清除WebView缓存及cookies
     */
    public void clearWebViewCache() {
        //清理Webview缓存数据库
        try {
            // deleteDatabase returns false for a database that does not exist rather than
            // throwing.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getDir creates the app-private directory if it is absent, so the first two exists checks
        // pass after these calls. All three directories are removed recursively before cookies are
        // cleared.
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        String webviewCacheDir = getApplicationContext().getDir("webview", Context.MODE_PRIVATE).getPath();
        String cacheDir = getCacheDir().getAbsolutePath();
        LogUtil.e("cacheDirPath", "" + appCacheDir);
        LogUtil.e("webviewDirPath", "" + webviewCacheDir);
        LogUtil.e("cachePath", appCacheDir);
        File file = new File(appCacheDir);
        File webviewCache = new File(webviewCacheDir);
        File cacheFile = new File(cacheDir);
        //删除cache
        if (file.exists()) {
            deleteFile(file);
        }
        //删除WebView
        if (webviewCache.exists()) {
            deleteFile(webviewCache);
        }
        //删除cache
        if (cacheFile.exists()) {
            deleteFile(cacheFile);
        }
        clearCookies();
    }

    /**
     * Overloads Context.deleteFile(String), which takes a file name. This one takes a File and
     * removes it depth-first, because File.delete fails on a directory that still has children.
     */
    public void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            for (File childFile : childFiles) {
                deleteFile(childFile);
            }
            file.delete();
        }
    }

    /**
     * removeAllCookies runs asynchronously and, with a null callback, gives no signal when it
     * finishes.
     */
    public void clearCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exit_activity;
    }
}
